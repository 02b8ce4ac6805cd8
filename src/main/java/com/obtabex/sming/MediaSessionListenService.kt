/*
 * Polls the device's active media sessions on a Handler loop and tracks one player's track in a
 * MediaSessionSmingData. Each tick decides whether that track ended, changed, paused or is still
 * playing. While it plays and the record type allows, the service renders song details, a progress
 * bar, a QR code and a faded album image into a bitmap and passes it to the data object as a shot.
 * startSming starts the loop; stopSming, terminate, afterTerminate and onDestroy clear its queued
 * messages. Album art is fetched off-thread and posted back to the handler before it is assigned.
 */
package com.obtabex.sming

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.app.KeyguardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.obtabex.sming.databinding.LayoutScreenOffBinding
import com.obtabex.sming.etc.Util
import com.obtabex.sming.sming.MediaSessionSmingData
import com.obtabex.sming.sming.SmingData
import com.obtabex.sming.sming.SmingManager

import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

class MediaSessionListenService : ScreenCaptureService() {

	companion object {
		/**
		 * Returns true only if getActiveSessions succeeds for the NotificationListener component;
		 * any Throwable, such as a SecurityException when notification access is missing, gives
		 * false.
		 */
		fun isAvailable(context: Context): Boolean {
			return try {
				val mediaSessionService = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
				mediaSessionService.getActiveSessions(ComponentName(context, NotificationListener::class.java))
				true
			} catch (t: Throwable) {
				t.printStackTrace()
				false
			}
		}

		/**
		 * If the preference is on but sessions cannot be read, the preference is switched off so
		 * later calls skip the probe and return false at once.
		 */
		fun useMediaSession(context: Context): Boolean {
			if (SmingApplication.getPreference().getBoolean("prefKeyListenMediaSession", false)) {
				if (isAvailable(context)) {
					return true
				}
				SmingApplication.getPreference().put("prefKeyListenMediaSession", false)
			}
			return false
		}
	}


	val notificationListenerName by lazy { ComponentName(this, NotificationListener::class.java) }
	val mediaSessionService by lazy { getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager }

	/**
	 * Each message is one poll tick, and the tick reschedules itself at its end with waitTime, so
	 * the loop runs until isRunning is false or its messages are removed.
	 */
	private val mediaSessionHandler: Handler = object : Handler() {
		override fun handleMessage(msg: Message) {
			// Returning here skips the reschedule at the bottom, which ends the loop.
			if (!isRunning) {
				return
			}
			val mediaSessions = mediaSessionService.getActiveSessions(notificationListenerName)
			var waitTime = MEDIA_SESSION_POLLING_TERM
			val smingData = mLastSmingData
			// A tracked MediaSessionSmingData means the tick checks that session; otherwise it
			// looks for a new playing session to start tracking.
			if (smingData is MediaSessionSmingData) {
				val activeController = mediaSessions.firstOrNull { controller ->
					controller != null && controller.packageName == smingData.playerPKG
				}
				// The tracked player no longer has an active session, so the track is ended.
				if (activeController == null) {
					onEndSming()
				} else {
					val artist = activeController.metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST)
					val song = activeController.metadata?.getString(MediaMetadata.METADATA_KEY_TITLE)
					val playbackState = activeController.playbackState?.state
					val position = activeController.playbackState?.position ?: 0L
					// A different title or artist from the same player counts as a new track: the
					// current one ends and the player may be relaunched.
					if (smingData.song != song || smingData.artist != artist) {
						onEndSming()
						launchMusicApp(smingData.playerPKG)
					} else if (playbackState == PlaybackState.STATE_STOPPED || playbackState == PlaybackState.STATE_PAUSED
						|| !smingData.isYoutube() && smingData.lastPosition > position) {
						// Paused, stopped, or the position moved backwards (for example
						// lastPosition 120000 and position 5000, checked only for non-YouTube
						// data) puts the track in pending and polls faster.
						onPendingSming()
						waitTime = MEDIA_SESSION_POLLING_TERM_PENDING
					} else if (playbackState == PlaybackState.STATE_PLAYING || smingData.isYoutube() && playbackState == PlaybackState.STATE_BUFFERING) {
						// Resuming clears the pending flag and cancels the what=1 message on
						// mMainHandler.
						if (smingData.isPending) {
							smingData.isPending = false
							mMainHandler.removeMessages(1)
						}

						val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
						val isScreenLocked = keyguardManager.inKeyguardRestrictedInputMode()

						val takeShot =
							when (SmingManager.getInstance().recordType) {
								"2" -> true // 항상 녹음 상태에서만 전송
								"1" -> isScreenOff || isScreenLocked // 화면 꺼질때만 녹음
								else -> false
							}

						// The position is recorded on every playing tick, whether or not a shot is
						// taken.
						smingData.onNewPosition(position)
						if (takeShot) {
							if (smingData.acceptNewShot()) {
								// The shot is drawn at the capture size mWidth x mHeight in
								// RGB_565.
								val bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565)
								if (bitmap != null) {
									val canvas = Canvas(bitmap)
									val name = artist ?: "UNKNOWN"
									val songName = song ?: "UNKNOWN"

									drawLayout(canvas, name, songName, smingData.playerPKG, position.toInt(), smingData.duration.toInt())

									// beforeFirstShot is read before putNewShot, so the first-shot
									// vibration uses the state from before this shot was added.
									val isFirstShot = smingData.beforeFirstShot()
									smingData.putNewShot(bitmap)
									if (isFirstShot && SmingManager.getInstance().isVibrateFirstShot) {
										val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
										vibrator.vibrate(SmingManager.getInstance().vibratePattern, -1)
									}
									if (smingData.checkDropTime() && smingData.canDrop()) {
										dropImage(smingData)
									}
								}
							}
						} else {
							// check relaunch
							if (activeController.playbackState?.position != null) {
								// This path runs only when no shot is taken. With duration 200000
								// and position 194500, 200000 - 194500 = 5500 < 5999, so the
								// player is relaunched once per track data.
								val currentTime = activeController.playbackState.position
								val terminateEndTime = 5999L
								if (smingData.duration > 0 && smingData.duration - currentTime < terminateEndTime && !smingData.playerRelaunched) {
									smingData.markRelaunched()
									launchMusicApp(smingData.playerPKG)
								}
							}
						}

						// check end of song
						if (activeController.playbackState?.position != null) {
							val currentTime = activeController.playbackState.position
							// Independent of shooting; with duration 200000 and position 194000,
							// 6000 < 6300, so the near-end mark is set once and the optional
							// vibration fires.
							val terminateEndTime = 6300L
							if (smingData.duration > 0 && smingData.duration - currentTime < terminateEndTime && !smingData.songNearEndMarked) {
								smingData.markSongNearEnd()
								if (SmingManager.getInstance().isVibrateSongEnd) {
									vibrateSongEnd()
								}
							}
						}
					}
					// Stored on every tick where the controller is found, for the
					// backward-position check on the next tick.
					smingData.lastPosition = position
				}
			} else {
				// A candidate must be playing, have metadata and a position above 100 ms, which
				// skips sessions that have only just started.
				val activeController = mediaSessions.find { controller ->
					controller != null && !controller.packageName.isNullOrBlank() && controller.playbackState?.state == PlaybackState.STATE_PLAYING && controller.metadata != null && (controller.playbackState?.position
						?: 0L) > 100
				}
				if (activeController != null) {
					isPlaying = true
					var pkg = ""
					var artist = ""
					var song = ""
					var duration: Long = 0
					// A runtime failure while reading metadata is rethrown with the values
					// gathered so far in the message.
					try {
						pkg = activeController.packageName
						artist = activeController.metadata!!.getString(MediaMetadata.METADATA_KEY_ARTIST) ?: "UNKOWN_ARTIST"
						song = activeController.metadata!!.getString(MediaMetadata.METADATA_KEY_TITLE) ?: "UNKOWN_SONG"
						duration = activeController.metadata!!.getLong(MediaMetadata.METADATA_KEY_DURATION)
					} catch (e: RuntimeException) {
						throw IllegalArgumentException("p:$pkg, a:$artist, s:$song, d:0 ", e)
					}

					// The cast below needs mLastSmingData to hold a MediaSessionSmingData once
					// this call returns.
					onStartSming(MediaSessionSmingData(pkg, artist, song, duration))

					(mLastSmingData as MediaSessionSmingData).lastPosition = activeController.playbackState!!.position
				}
			}
			// waitTime is 300 ms by default and 200 ms when pending.
			sendEmptyMessageDelayed(0, waitTime)
		}
	}

	/**
	 * Poll intervals in milliseconds.
	 */
	val MEDIA_SESSION_POLLING_TERM = 300L
	val MEDIA_SESSION_POLLING_TERM_PENDING = 200L

	override fun startSming(intent: Intent?) {
		super.startSming(intent)
		// The first tick runs 300 ms after start.
		mediaSessionHandler.sendEmptyMessageDelayed(0, MEDIA_SESSION_POLLING_TERM)
	}

	override fun stopSming(intent: Intent?) {
		super.stopSming(intent)
		mediaSessionHandler.removeCallbacksAndMessages(null)
		// Clearing the data makes the next start look for a new session instead of checking an old
		// one.
		mLastSmingData = null
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		return super.onStartCommand(intent, flags, startId)
	}

	/**
	 * A new track triggers a fresh album art lookup.
	 */
	override fun onStartSming(smingData: SmingData) {
		super.onStartSming(smingData)
		updateNotification()
		loadAlbumImage(smingData)
	}

	override fun onEndSming() {
		super.onEndSming()
		updateNotification()
		isPlaying = false
	}

	/**
	 * Vibration here is gated on the relaunch preference, not on a separate song-end preference.
	 */
	fun vibrateSongEnd() {
		if (SmingApplication.getPreference().getBoolean("prefKeyRelaunchApp", false)) {
			val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
			vibrator.vibrate(SmingManager.getInstance().vibratePattern, -1);
		}
	}

	/**
	 * Any package whose lower-cased name contains "youtube" is never launched; others are launched
	 * only when the relaunch preference is on and the package has a launch intent.
	 */
	fun launchMusicApp(pkgName: String) {
		val checkPkgName = pkgName.lowercase(Locale.getDefault())
		if (checkPkgName.indexOf("youtube") >= 0) {
			return
		}

		val relaunchEnable = SmingApplication.getPreference().getBoolean("prefKeyRelaunchApp", false)
		if (relaunchEnable) {
			val launchIntent = packageManager.getLaunchIntentForPackage(pkgName)
			if (launchIntent != null) {
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
				launchIntent.setPackage(null)
				startActivity(launchIntent)
			}
		}
	}

	override fun prepareListener() {
	}

	override fun onDestroy() {
		super.onDestroy()
		// Removing all messages stops the poll loop, since each tick only reschedules itself.
		mediaSessionHandler.removeCallbacksAndMessages(null)
	}

	override fun terminate() {
		super.terminate()
		mediaSessionHandler.removeCallbacksAndMessages(null)
	}

	override fun afterTerminate() {
		super.afterTerminate()
		mediaSessionHandler.removeCallbacksAndMessages(null)
	}

	/**
	 * Assigned only through a handler post in loadAlbumImage, read by drawLayout and recycled when
	 * a new track starts.
	 */
	var albumImage: Bitmap? = null
	/**
	 * Paints faded album art first, then inflates the layout, fills it, lays it out at full
	 * display size and draws it onto the canvas, scaled to the capture width.
	 */
	fun drawLayout(canvas: Canvas, artist: String, song: String, pkg: String, curr: Int, total: Int) {

		val image = albumImage
		if (image != null && !image.isRecycled) {
			val paint = Paint()
			// On a 1080x1920 canvas the target rect spans x -2160..3240 and y -192..2112, so
			// CENTER scales a square image to 2304x2304 centred on the canvas and crops its sides.
			paint.alpha = 0x3D
			val matrix = Matrix()
			matrix.setRectToRect(
				RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()),
				RectF(-2f * canvas.width, -0.1f * canvas.height, 3 * canvas.width.toFloat(), 1.1f * canvas.height),
				Matrix.ScaleToFit.CENTER
			)
			canvas.drawBitmap(image, matrix, paint)
		}

		val layoutBinding = LayoutScreenOffBinding.inflate(LayoutInflater.from(this))
		val rootView = layoutBinding.root

		val pm = applicationContext.packageManager
		val applicationInfo: ApplicationInfo? = try {
			pm.getApplicationInfo(pkg, 0)
		} catch (e: PackageManager.NameNotFoundException) {
			null
		}
		// Without application info, the raw package name is shown instead of a label.
		val appLabel = applicationInfo?.let { pm.getApplicationLabel(it) } ?: pkg

		val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
		val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
		val noiseLevel = if (streamVolume <= 0) 0 else streamVolume

		layoutBinding.appName.text = appLabel
		layoutBinding.songName.text = song
		layoutBinding.artistName.text = artist

		// Milliseconds are shown as minutes and seconds, so 185000 becomes 03:05 and 3900000 becomes 65:00.
		layoutBinding.currentPos.text = "%02d:%02d".format(curr / 60000, curr / 1000 % 60)
		layoutBinding.totalDuration.text = "%02d:%02d".format(total / 60000, total / 1000 % 60)
		// The muted indicator appears only when the music stream volume is zero.
		if (streamVolume <= 0) {
			layoutBinding.muted.visibility = View.VISIBLE
		}
		var qrBitmap: Bitmap? = null

		rootView.measure(
			View.MeasureSpec.makeMeasureSpec(mDisplayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(mDisplayMetrics.heightPixels, View.MeasureSpec.EXACTLY)
		)
		rootView.layout(0, 0, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels)

		// Both axes use the width ratio: mWidth 540 and a display width of 1080 give a scale of
		// 0.5 on x and y.
		val scaleWidth = mWidth.toFloat() / mDisplayMetrics.widthPixels.toFloat()
		val scaleHeight = scaleWidth
		canvas.scale(scaleWidth, scaleHeight)
		layoutBinding.progressDuration.max = total
		layoutBinding.progressDuration.progress = curr
		// The pattern gives an AM/PM marker and a 0-11 hour in the default locale; the date prefix
		// goes only into the QR payload, not the on-screen clock.
		val clockText = SimpleDateFormat("aa  KK:mm:ss").format(Calendar.getInstance().time)
		val timeText = SimpleDateFormat("yyMMdd").format(Calendar.getInstance().time) + " " + clockText
		layoutBinding.timeText.text = clockText
		try {
			val barcodeEncoder = BarcodeEncoder()
			val hints: Map<EncodeHintType?, Any?> = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
			// The payload is pipe-separated and wrapped together with SmingManager's encoding of
			// the same string; if encoding fails, the layout is drawn without a QR image.
			val qrInfo = "$appLabel|$song|$artist|$timeText|v:$noiseLevel"
			val qrText = "==$qrInfo = " + SmingManager.getInstance().encode(qrInfo) + "=="
			qrBitmap = barcodeEncoder.encodeBitmap(qrText, BarcodeFormat.QR_CODE, 400, 400, hints)
			layoutBinding.qrCode.setImageBitmap(qrBitmap)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		rootView.invalidate()
		rootView.draw(canvas)
		// The QR bitmap is recycled only after the view has been drawn onto the canvas, because
		// the view holds a reference to it until then.
		rootView.removeAllViews()
		if (qrBitmap != null && !qrBitmap.isRecycled) {
			qrBitmap.recycle()
		}
	}


	/**
	 * Artist names are split on parentheses, so "A (B)" gives A and B; the song keeps only the
	 * text before its first "(", so "Title (feat. X)" gives "Title".
	 */
	private fun loadAlbumImage(smingData: SmingData) {
		val artists = smingData.artist?.split("\\s*[\\(\\)]".toRegex())?.filter { !it.isNullOrBlank() }
		val song = smingData.song?.split("\\s*\\(".toRegex())?.firstOrNull() ?: ""

		// The old art is dropped before the request, so shots drawn until the new image arrives
		// have no background image.
		if (albumImage != null) {
			if (!albumImage!!.isRecycled) {
				albumImage!!.recycle()
			}
			albumImage = null
		}

		val request =
			okhttp3.Request.Builder().url("https://www.melon.com/search/keyword/index.json?query=" + URLEncoder.encode(song)).build()

		// The callback runs on OkHttp's thread; a failed request is ignored and no art is shown.
		Util.getShortHttpClient().newCall(request).enqueue(object : okhttp3.Callback {
			override fun onFailure(call: okhttp3.Call, e: IOException) {
			}

			override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
				val resultStr = response.body().string()
				if (resultStr.isNullOrBlank()) {
					return
				}

				try {
					val jsonResponse = JSONObject(resultStr)
					val jsonArray = jsonResponse.getJSONArray("SONGCONTENTS")

					// Picks the first result whose ARTISTNAME contains any of the parsed artist
					// names.
					val songData = (0 until jsonArray.length()).map {
						jsonArray.get(it)
					}.firstNotNullOfOrNull { songInfo ->
						if (songInfo is JSONObject && songInfo.has("ARTISTNAME")) {
							val currArtist = songInfo.getString("ARTISTNAME")
							if (artists?.any { currArtist.contains(it) } == true) {
								return@firstNotNullOfOrNull songInfo
							} else {
								return@firstNotNullOfOrNull null
							}
						} else {
							return@firstNotNullOfOrNull null
						}
					}

					if (songData != null) {
						val albumImageURL = songData.getString("ALBUMIMG")
						if (albumImageURL.isNullOrBlank()) {
							return
						}

						// When the resize path segment appears after index 0, the URL is cut
						// before it; otherwise it is used as it is.
						val imageURL: String = albumImageURL.takeIf {
							it.indexOf("/melon/resize/") > 0
						}?.split("/melon/resize/")?.get(0) ?: albumImageURL

						// get() blocks this callback thread until the image loads at its original
						// size.
						val bitmap = Glide.with(this@MediaSessionListenService)
							.asBitmap()
							.load(imageURL)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
							.get()

						if (bitmap != null) {
							// The assignment runs on the handler's thread and only if this data is
							// still current, so a late response for an earlier track is discarded.
							mediaSessionHandler.post {
								if (mLastSmingData == smingData) {
									albumImage = bitmap
								}
							}
						}
					}
				} catch (e: Throwable) {
					e.printStackTrace()
				}
			}
		})
	}
}
