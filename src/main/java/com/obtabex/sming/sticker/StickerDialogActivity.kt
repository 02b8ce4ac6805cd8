/*
 * A transparent activity that takes images from clip data, lets the user choose a saved sticker
 * set and passes the images with JSON layout strings to StickerAttacherService. With no saved
 * sets, it opens StickerAttacherActivity for a result and forwards what comes back. It finishes
 * after the dialog is dismissed or the result arrives.
 */
package com.obtabex.sming.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.obtabex.sming.etc.Util
import java.util.ArrayList
import java.util.Random

class StickerDialogActivity : AppCompatActivity() {

    companion object {
        val EXTRA_RESULT_ATTACH_STRING = "EXTRA_RESULT_ATTACH_STRING"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards the clip data from the result, not from the original intent, with the returned
        // string as the only layout.
        if(resultCode == Activity.RESULT_OK && data != null) {
            val intent = Intent(this, StickerAttacherService::class.java)
            intent.clipData = data.clipData

            val attachedString = data.getStringExtra(EXTRA_RESULT_ATTACH_STRING)

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(StickerAttacherService.EXTRA_STICKER_INFO, arrayOf(attachedString))
            startService(intent)
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored instance finishes instead of showing the dialog again.
        if(savedInstanceState != null) {
            finish()
            return
        }

        val intent = getIntent()

        // Elvis binds tighter than <=, so missing clip data counts as -1 and closes the activity.
        if(intent.clipData?.itemCount?:-1 <= 0) {
            finish()
            return
        }


        val activity = this

        // An empty transparent view, so only the dialog is visible.
        val view = View(this).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }

        setContentView(view)

        val arraySize = StickerManager.getInstance().getAttachInfosSetSize()

        if(arraySize > 0) {
            val dialog = AlertDialog.Builder(activity)

            dialog.setTitle("적용할 스티커를 골라주세요")

            val arr = StickerManager.getInstance().getAttachInfosSet()

            // Sends only the chosen set, so the service applies infos[0] to every image.
            dialog.setAdapter(Util.makeArrayAdapter(activity, arr)) { dialog, which ->
                val intent = Intent(activity, StickerAttacherService::class.java)
                intent.clipData = getIntent().clipData
                // Lets the service open the forwarded content URIs.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(StickerAttacherService.EXTRA_STICKER_INFO, arrayOf(StickerManager.toJsonString(arr[which].attachInfo)))

                startService(intent)
            }

            dialog.setNegativeButton("취소", null)

            // Random is offered only when there are at least two sets to pick from.
            if (arraySize > 1)
                dialog.setNeutralButton("랜덤") { _, _ ->
                    val intent =
                        Intent(activity, StickerAttacherService::class.java).apply {
                            clipData = getIntent().clipData
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }

                    // Makes one random pick per image, so the service pairs pick i with image i.
                    // Picks may repeat.
                    val attachInfoses = ArrayList<String>()
                    for (i in 0 until intent.clipData!!.itemCount) {
                        attachInfoses.add(
                            StickerManager.toJsonString(
                                arr[Random().nextInt(arr.size)].attachInfo
                            )
                        )
                    }

                    intent.putExtra(StickerAttacherService.EXTRA_STICKER_INFO, attachInfoses.toTypedArray())
                    activity.startService(intent)
                }

            // Runs after an item tap, Random or cancel, so the activity always closes with the
            // dialog.
            dialog.setOnDismissListener {
                activity.finish()
            }

            dialog.show()
        } else {
            // With no saved sets, the images go to StickerAttacherActivity, and onActivityResult
            // sends its result on to the service.
            val intent = Intent(activity, StickerAttacherActivity::class.java)
            intent.clipData = getIntent().clipData
            startActivityForResult(intent, 0)
        }
    }
}
