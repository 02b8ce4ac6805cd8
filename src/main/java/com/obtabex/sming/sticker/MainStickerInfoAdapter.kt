/*
 * RecyclerView adapter that lists StickerAttachSet entries taken from StickerManager, draws each
 * through StickerManager into the row's draw view and sends clicks to optional listeners. The
 * bound position is stored in view tags, and one shared click listener reads it back and
 * dispatches by view id. Selection lives in StickerManager: the checkbox is read from it on bind
 * and written to it on tap. The list stays empty until load() is called.
 */
package com.obtabex.sming.sticker

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obtabex.sming.R

class MainStickerInfoAdapter : RecyclerView.Adapter<MainStickerHolder>() {
    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

    interface OnItemDeleteClickListener {
        fun onItemDeleteClick(pos: Int)
    }

    interface OnItemEditClickListener {
        fun onItemEditClick(pos: Int)
    }

    interface OnItemDeleteAllClickListener {
        fun onItemDeleteAllClick()
    }

    private var _recyclerView: RecyclerView? = null
    /**
     * Throws if used while the adapter is detached; only the row-toggle branch of handleClick
     * reads it.
     */
    private val recyclerView get() = _recyclerView!!

    /**
     * One instance shared by every holder; handleClick tells views apart by id and position tag.
     */
    private val mOnClickListener = View.OnClickListener { view: View -> handleClick(view) }

    private val mOnLongClickDeleteListener =
        View.OnLongClickListener { view: View -> handleLongClickDelete(view) }

    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemDeleteClickListener: OnItemDeleteClickListener? = null
    private var mOnItemDeleteAllClickListener: OnItemDeleteAllClickListener? = null
    private var mOnItemEditClickListener: OnItemEditClickListener? = null

    /**
     * Null until load(); getItemCount treats null as zero items.
     */
    private var stickers: List<StickerAttachSet>? = null

    override fun onAttachedToRecyclerView(rcv: RecyclerView) {
        _recyclerView = rcv
    }

    override fun onDetachedFromRecyclerView(rcv: RecyclerView) {
        _recyclerView = null
    }

    /**
     * Only swaps the list reference; the RecyclerView is not told to refresh here.
     */
    fun load() {
        stickers = StickerManager.getInstance()
            .getAttachInfosSet()
    }

    override fun getItemCount(): Int {
        val list = stickers
        return if (list == null)
            0
        else
            list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainStickerHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.layout_sticker, parent, false)
        val holder = MainStickerHolder(view)
        // Listeners are set once per holder, not per bind, because they read the position from the
        // tag at click time.
        view.setOnClickListener(mOnClickListener)
        holder.binding.delete.setOnClickListener(mOnClickListener)
        // Long press on delete goes to the delete-all listener, a plain click to the per-item one.
        holder.binding.delete.setOnLongClickListener(mOnLongClickDeleteListener)
        holder.binding.edit.setOnClickListener(mOnClickListener)
        return holder
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    fun setOnItemDeleteClickListener(listener: OnItemDeleteClickListener) {
        mOnItemDeleteClickListener = listener
    }

    fun setOnItemDeleteAllClickListener(listener: OnItemDeleteAllClickListener) {
        mOnItemDeleteAllClickListener = listener
    }

    fun setOnItemEditClickListener(listener: OnItemEditClickListener) {
        mOnItemEditClickListener = listener
    }

    override fun onBindViewHolder(holder: MainStickerHolder, position: Int) {
        // Bind only runs for positions below getItemCount, so the list is non-null here.
        val stickerInfo = stickers!![position]
        // The draw callback captures this bind's sticker and is replaced whenever the holder is
        // rebound.
        holder.binding.draw.setListener { c: Canvas -> drawSticker(holder, stickerInfo, c) }
        // handleClick reads these tags back as the adapter position.
        holder.itemView.tag = position
        holder.binding.delete.tag = position
        holder.binding.edit.tag = position
        // Recycled holders carry stale checkbox state, so it is reset from StickerManager on each
        // bind.
        holder.binding.checkBox.isChecked = StickerManager.getInstance().isSelected(stickerInfo.id)
    }

    private fun drawSticker(
        holder: MainStickerHolder,
        stickerInfo: StickerAttachSet,
        c: Canvas,
    ) {
        val context = holder.itemView.context
        StickerManager.getInstance()
            .drawStickers(context, c, stickerInfo.attachInfo)
    }

    private fun handleClick(view: View) {
        val position = view.tag as Int
        when (view.id) {
            // Each listener is optional; a click with no listener set does nothing.
            R.id.delete ->
                if (mOnItemDeleteClickListener != null) mOnItemDeleteClickListener!!.onItemDeleteClick(
                    position)
            R.id.edit ->
                if (mOnItemEditClickListener != null) mOnItemEditClickListener!!.onItemEditClick(
                    position)
            else -> {
                // check box, container view
                val holder = recyclerView.findContainingViewHolder(view) as MainStickerHolder
                val checkBox = holder.binding.checkBox
                // Toggles the box first, then stores the new state in StickerManager under the
                // sticker's id.
                checkBox.isChecked = !checkBox.isChecked
                val stickerInfo = stickers?.get(position)
                stickerInfo?.let {
                    StickerManager.getInstance().setSelected(checkBox.isChecked, stickerInfo.id)
                }
            }
        }
    }

    private fun handleLongClickDelete(view: View): Boolean {
        // Returning true consumes the long press even with no listener, so the normal click does
        // not also fire.
        if (mOnItemDeleteAllClickListener != null) mOnItemDeleteAllClickListener!!.onItemDeleteAllClick()
        return true
    }
}
