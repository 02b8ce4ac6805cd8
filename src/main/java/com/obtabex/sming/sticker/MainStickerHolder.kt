/*
 * ViewHolder that binds the sticker row layout once so the adapter can reach its views.
 */
package com.obtabex.sming.sticker

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obtabex.sming.databinding.LayoutStickerBinding

class MainStickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val binding = LayoutStickerBinding.bind(itemView)
}
