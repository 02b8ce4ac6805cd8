// Stand-in for the song search of www.melon.com (see StandInServer): answers
// /search/keyword/index.json?query= from the catalogue it is given, matching the query against
// titles, and serves each song's album image at the ALBUMIMG address it lists.
package com.obtabex.sming.standin

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class SearchHostStandIn(private val catalogue: List<Song>) : Dispatcher() {
    class Song(val title: String, val artist: String, val image: ByteArray)

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = HttpUrl.get("https://www.melon.com" + request.path)
        if (url.encodedPath() == "/search/keyword/index.json") {
            val query = url.queryParameter("query").orEmpty().lowercase()
            val songs = JSONArray()
            catalogue.forEachIndexed { index, song ->
                if (query.isNotBlank() && song.title.lowercase().contains(query)) {
                    songs.put(JSONObject()
                        .put("SONGNAME", song.title)
                        .put("ARTISTNAME", song.artist)
                        .put("ALBUMIMG", "https://www.melon.com/album/$index.png/melon/resize/120/quality/80"))
                }
            }
            return MockResponse().setBody(JSONObject().put("SONGCONTENTS", songs).toString())
        }
        val image = Regex("/album/(\\d+)\\.png").matchEntire(url.encodedPath())?.let { catalogue.getOrNull(it.groupValues[1].toInt()) }
            ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(image.image))
    }
}
