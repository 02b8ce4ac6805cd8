/*
 * A group of StickerAttachInfo items with a long id; Jackson writes the group as attach_info, each
 * item turned into a string with toString and parsed back with StickerAttachInfo.fromPrefString.
 */
package com.obtabex.sming.sticker

import android.os.SystemClock
import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonSetter

class StickerAttachSet constructor(id: Long = 0L,
                                   attachInfos: List<StickerAttachInfo>) {

    companion object {
        /**
         * Added to the clock so sets created within one millisecond still get distinct ids, e.g.
         * 1000 then 1001.
         */
        private var sKeyOffset = 0
    }
    
    /**
     * An id of 0 means generate a new one; any other value is kept as given.
     */
    val id: Long = if (id == 0L) {
        System.currentTimeMillis() + sKeyOffset++
    } else {
        id
    }

    /**
     * Hidden from Jackson; the string getter and setter below stand in for it.
     */
    @JsonIgnore
    val attachInfo = mutableListOf<StickerAttachInfo>()

    /**
     * The no-argument form uses elapsedRealtime, which is nonzero, so no id is generated.
     */
    constructor(): this(SystemClock.elapsedRealtime(), emptyList())

    init {
        if (attachInfos.isNotEmpty()) {
            attachInfo.addAll(attachInfos)
        }
    }

    @JsonGetter("attach_info")
    fun getAttachInfoString(): List<String> {
        return attachInfo.map { it.toString() }
    }

    @JsonSetter("attach_info")
    fun setAttachInfoString(attachInfos: List<String>) {
        // Cleared first so that the deserialized list replaces the contents rather than adding to
        // them.
        attachInfo.clear()
        attachInfos.map {
            StickerAttachInfo.fromPrefString(it)
        }.forEach { attachInfo.add(it) }
    }
}
