package com.obtabex.sming.sticker

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obtabex.sming.databinding.ActivityAttachStickerBinding

/**
 * Makes sticker sets: stickers chosen in recycler_sticker go on sticker_board over the first
 * shared image, where they are dragged, faded with progress_alpha, or dropped on trash. attach
 * saves the board as a new set and, when images were shared, returns it to StickerDialogActivity.
 */
class StickerAttacherActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAttachStickerBinding
    private val applyAdapter = MainStickerInfoAdapter()
    private var selectedSticker: ImageView? = null
    private var dragX = 0f
    private var dragY = 0f

    @SuppressLint("ClickableViewAccessibility")
    private val dragListener = View.OnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragX = view.x - event.rawX
                dragY = view.y - event.rawY
                selectSticker(view as ImageView)
            }
            MotionEvent.ACTION_MOVE -> {
                view.x = event.rawX + dragX
                view.y = event.rawY + dragY
            }
            MotionEvent.ACTION_UP -> if (isOverTrash(view)) {
                binding.stickerBoard.removeView(view)
                selectedSticker = null
            }
        }
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAttachStickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        intent.clipData?.takeIf { it.itemCount > 0 }?.let { clip ->
            contentResolver.openInputStream(clip.getItemAt(0).uri)?.use { binding.bg.setImageBitmap(BitmapFactory.decodeStream(it)) }
        }

        binding.recyclerSticker.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerSticker.adapter = StickerChoiceAdapter()

        binding.progressAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                selectedSticker?.imageAlpha = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        binding.recyclerApply.layoutManager = LinearLayoutManager(this)
        applyAdapter.load()
        binding.recyclerApply.adapter = applyAdapter
        applyAdapter.setOnItemEditClickListener(object : MainStickerInfoAdapter.OnItemEditClickListener {
            override fun onItemEditClick(pos: Int) {
                showOnBoard(StickerManager.getInstance().getAttachInfosSet()[pos].attachInfo)
            }
        })
        applyAdapter.setOnItemDeleteClickListener(object : MainStickerInfoAdapter.OnItemDeleteClickListener {
            override fun onItemDeleteClick(pos: Int) {
                StickerManager.getInstance().removeAttachInfosSet(pos)
                reloadSets()
            }
        })
        applyAdapter.setOnItemDeleteAllClickListener(object : MainStickerInfoAdapter.OnItemDeleteAllClickListener {
            override fun onItemDeleteAllClick() {
                StickerManager.getInstance().removeAllAttachInfosSet()
                reloadSets()
            }
        })

        binding.attach.setOnClickListener { attach() }
        binding.cancel.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun reloadSets() {
        applyAdapter.load()
        applyAdapter.notifyDataSetChanged()
    }

    /** Where the image shows on the board; the whole board when no image was shared. */
    private fun imageRect(): RectF {
        val drawable = binding.bg.drawable
            ?: return RectF(0f, 0f, binding.stickerBoard.width.toFloat(), binding.stickerBoard.height.toFloat())
        val rect = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        binding.bg.imageMatrix.mapRect(rect)
        return rect
    }

    private fun addSticker(sticker: Int, centerX: Float, centerY: Float, width: Int, alpha: Int) {
        val view = ImageView(this)
        view.setImageResource(StickerManager.STICKER_IMAGES[sticker])
        view.tag = sticker
        view.imageAlpha = alpha
        val height = width * view.drawable.intrinsicHeight / view.drawable.intrinsicWidth
        view.layoutParams = RelativeLayout.LayoutParams(width, height)
        view.x = centerX - width / 2f
        view.y = centerY - height / 2f
        view.setOnTouchListener(dragListener)
        binding.stickerBoard.addView(view)
        selectSticker(view)
    }

    private fun selectSticker(view: ImageView) {
        selectedSticker = view
        binding.progressAlpha.progress = view.imageAlpha
    }

    private fun isOverTrash(view: View): Boolean {
        val centerX = view.x + view.layoutParams.width / 2f
        val centerY = view.y + view.layoutParams.height / 2f
        val trash = binding.trash
        return centerX >= trash.left && centerX <= trash.right && centerY >= trash.top && centerY <= trash.bottom
    }

    private fun showOnBoard(infos: List<StickerAttachInfo>) {
        binding.stickerBoard.removeAllViews()
        val rect = imageRect()
        for (info in infos) {
            addSticker(info.sticker, rect.left + info.x * rect.width(), rect.top + info.y * rect.height(),
                (info.size * rect.width()).toInt(), info.alpha)
        }
    }

    private fun attach() {
        val rect = imageRect()
        val board = binding.stickerBoard
        val infos = (0 until board.childCount).map { board.getChildAt(it) }.map { view ->
            val params = view.layoutParams
            StickerAttachInfo(view.tag as Int,
                (view.x + params.width / 2f - rect.left) / rect.width(),
                (view.y + params.height / 2f - rect.top) / rect.height(),
                params.width / rect.width(),
                (view as ImageView).imageAlpha)
        }
        if (infos.isEmpty()) {
            Toast.makeText(this, "붙일 스티커를 골라주세요", Toast.LENGTH_SHORT).show()
            return
        }
        StickerManager.getInstance().addAttachInfosSet(StickerAttachSet(0L, infos))

        val clipData = intent.clipData
        if (clipData != null) {
            setResult(RESULT_OK, Intent().apply {
                this.clipData = clipData
                putExtra(StickerDialogActivity.EXTRA_RESULT_ATTACH_STRING, StickerManager.toJsonString(infos))
            })
            finish()
        } else {
            board.removeAllViews()
            reloadSets()
        }
    }

    private inner class StickerChoiceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = StickerManager.STICKER_IMAGES.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = (64 * resources.displayMetrics.density).toInt()
            val view = ImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(size, size)
                setPadding(size / 8, size / 8, size / 8, size / 8)
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).setImageResource(StickerManager.STICKER_IMAGES[position])
            holder.itemView.setOnClickListener {
                val rect = imageRect()
                addSticker(position, rect.centerX(), rect.centerY(), (rect.width() / 4).toInt(), 255)
            }
        }
    }
}
