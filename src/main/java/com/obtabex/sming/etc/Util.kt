package com.obtabex.sming.etc

import android.app.Activity
import android.widget.ArrayAdapter
import com.obtabex.sming.sticker.StickerAttachSet
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object Util {
    private val defaultClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /** For lookups that may simply be skipped when slow. */
    private val shortClient: OkHttpClient by lazy {
        defaultClient.newBuilder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun getHttpClient(): OkHttpClient = defaultClient

    @JvmStatic
    fun getShortHttpClient(): OkHttpClient = shortClient

    /** One row per saved sticker set. */
    @JvmStatic
    fun makeArrayAdapter(activity: Activity, sets: List<StickerAttachSet>): ArrayAdapter<String> =
        ArrayAdapter(activity, android.R.layout.select_dialog_item,
            sets.mapIndexed { index, set -> "스티커 ${index + 1} (${set.attachInfo.size}개)" })
}
