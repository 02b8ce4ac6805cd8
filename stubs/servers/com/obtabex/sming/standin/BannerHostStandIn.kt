// Stand-in for banner-host.example (see StandInServer): serves the banner list it is given at
// /res/banner_v4.json and the images it is given at their paths, counting the list requests.
package com.obtabex.sming.standin

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import java.util.concurrent.atomic.AtomicInteger

class BannerHostStandIn(private val banners: JSONArray, private val images: Map<String, ByteArray>) : Dispatcher() {
    val listRequests = AtomicInteger()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path.substringBefore("?")
        if (path == "/res/banner_v4.json") {
            listRequests.incrementAndGet()
            return MockResponse().setBody(banners.toString())
        }
        val image = images[path] ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(image))
    }
}
