package com.obtabex.sming.sticker

import android.content.Context
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.obtabex.sming.R
import com.obtabex.sming.SmingApplication

/**
 * Keeps the saved sticker sets and which of them are selected in the app's preferences. The
 * selected sets are drawn on each proof that the capture saves.
 */
class StickerManager private constructor() {
    companion object {
        private const val PREF_KEY_STICKER_SETS = "prefKeyStickerSets"
        private const val PREF_KEY_STICKER_SELECTED = "prefKeyStickerSelected"

        /** The built-in stickers that StickerAttachInfo.sticker indexes. */
        @JvmField
        val STICKER_IMAGES = intArrayOf(R.drawable.sticker_circle, R.drawable.sticker_square, R.drawable.sticker_triangle, R.drawable.sticker_diamond)

        private val instance = StickerManager()
        private val mapper = ObjectMapper()

        @JvmStatic
        fun getInstance() = instance

        /** One set's stickers as the string carried between the sticker screens and the service. */
        @JvmStatic
        fun toJsonString(infos: List<StickerAttachInfo>): String = mapper.writeValueAsString(infos.map { it.toString() })

        @JvmStatic
        fun toAttachInfo(string: String): List<StickerAttachInfo> =
            mapper.readValue(string, object : TypeReference<List<String>>() {}).map { StickerAttachInfo.fromPrefString(it) }
    }

    fun getAttachInfosSet(): List<StickerAttachSet> {
        val json = SmingApplication.getPreference().getString(PREF_KEY_STICKER_SETS, "[]")
        return mapper.readValue(json, object : TypeReference<List<StickerAttachSet>>() {})
    }

    fun getAttachInfosSetSize() = getAttachInfosSet().size

    fun addAttachInfosSet(set: StickerAttachSet) = saveAttachInfosSet(getAttachInfosSet() + set)

    fun removeAttachInfosSet(position: Int) {
        val sets = getAttachInfosSet().toMutableList()
        setSelected(false, sets.removeAt(position).id)
        saveAttachInfosSet(sets)
    }

    fun removeAllAttachInfosSet() {
        SmingApplication.getPreference().remove(PREF_KEY_STICKER_SETS)
        SmingApplication.getPreference().remove(PREF_KEY_STICKER_SELECTED)
    }

    private fun saveAttachInfosSet(sets: List<StickerAttachSet>) =
        SmingApplication.getPreference().put(PREF_KEY_STICKER_SETS, mapper.writeValueAsString(sets))

    fun isSelected(id: Long) = SmingApplication.getPreference().getStringSet(PREF_KEY_STICKER_SELECTED)?.contains(id.toString()) == true

    fun setSelected(checked: Boolean, id: Long) {
        val selected = SmingApplication.getPreference().getStringSet(PREF_KEY_STICKER_SELECTED).orEmpty()
        SmingApplication.getPreference().put(PREF_KEY_STICKER_SELECTED, if (checked) selected + id.toString() else selected - id.toString())
    }

    /** Draws each sticker at its place, scaled to the canvas. */
    fun drawStickers(context: Context, canvas: Canvas, infos: List<StickerAttachInfo>) {
        for (info in infos) {
            val drawable = ContextCompat.getDrawable(context, STICKER_IMAGES[info.sticker])!!.mutate()
            val width = info.size * canvas.width
            val height = width * drawable.intrinsicHeight / drawable.intrinsicWidth
            val left = info.x * canvas.width - width / 2
            val top = info.y * canvas.height - height / 2
            drawable.setBounds(left.toInt(), top.toInt(), (left + width).toInt(), (top + height).toInt())
            drawable.alpha = info.alpha
            drawable.draw(canvas)
        }
    }
}
