package com.obtabex.sming.sticker

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * A view that its listener draws on: each sticker set's preview in the list.
 */
class StickerPreviewView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var listener: ((Canvas) -> Unit)? = null

    fun setListener(listener: (Canvas) -> Unit) {
        this.listener = listener
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        listener?.invoke(canvas)
    }
}
