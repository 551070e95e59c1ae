/*
 * Stand-in for the online lyrics service, which can't be reached here: a small HTTP server on
 * 127.0.0.1 answering GET /api/get?artist_name=&track_name=&duration= from the "Artist -
 * Title.lrc" files of one folder. A file with time tags gives syncedLyrics and plainLyrics (the
 * text without tags); one without gives plainLyrics only; a track with no file answers 404.
 */
package com.dortera.pixelplay.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

class StubLyricsServer(private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    private val tag = Regex("""\[\d+:\d{1,2}(?:[.:]\d{1,3})?]""")

    fun start(): StubLyricsServer {
        server.createContext("/api/get") { ex ->
            val q = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val want = "${q["artist_name"]} - ${q["track_name"]}.lrc"
            val file = folder.listFiles()?.firstOrNull { it.name.equals(want, ignoreCase = true) }
            val (code, body) = if (file == null) {
                404 to JSONObject().put("message", "Failed to find specified track")
            } else {
                val text = file.readText()
                val plain = text.lines().map { it.replace(tag, "").trim() }.joinToString("\n").trim()
                200 to JSONObject()
                    .put("artistName", q["artist_name"]).put("trackName", q["track_name"])
                    .put("duration", q["duration"]?.toLongOrNull() ?: 0)
                    .put("syncedLyrics", if (tag.containsMatchIn(text)) text else JSONObject.NULL)
                    .put("plainLyrics", plain)
            }
            val bytes = body.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}
