/*
 * Asks the lyrics service for a song's lyrics and turns its answer into synced lines (from the LRC
 * text) and plain text. The service's base URL is the "lyrics_base_url" preference, else the
 * string resource of that name. Any failure gives no lines and no text.
 */
package com.dortera.pixelplay

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object LyricsRepository {
    private val timeTag = Regex("""\[(\d+):(\d{1,2})(?:[.:](\d{1,3}))?]""")

    suspend fun fetch(context: Context, artist: String, title: String, durationSec: Long): Pair<List<LyricLine>, String?> =
        withContext(Dispatchers.IO) {
            try {
                val base = context.getSharedPreferences("pixelplay", Context.MODE_PRIVATE)
                    .getString("lyrics_base_url", null) ?: context.getString(R.string.lyrics_base_url)
                fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
                val url = URL("$base/api/get?artist_name=${enc(artist)}&track_name=${enc(title)}&duration=$durationSec")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 8000
                conn.readTimeout = 8000
                try {
                    if (conn.responseCode != 200) return@withContext emptyList<LyricLine>() to null
                    val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                    val synced = if (json.isNull("syncedLyrics")) "" else json.getString("syncedLyrics")
                    val plain = if (json.isNull("plainLyrics")) null else json.getString("plainLyrics")
                    parseLrc(synced) to plain
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                emptyList<LyricLine>() to null
            }
        }

    /** "[mm:ss.xx] text" lines to LyricLines sorted by time; lines without a time tag are skipped. */
    fun parseLrc(lrc: String): List<LyricLine> = lrc.lines().flatMap { line ->
        val tags = generateSequence(timeTag.matchAt(line, 0)) { m -> timeTag.matchAt(line, m.range.last + 1) }.toList()
        val text = line.substring(tags.lastOrNull()?.range?.last?.plus(1) ?: 0).trim()
        tags.map { m ->
            val fraction = m.groupValues[3]
            val ms = if (fraction.isEmpty()) 0L else fraction.padEnd(3, '0').toLong()
            LyricLine(m.groupValues[1].toLong() * 60_000 + m.groupValues[2].toLong() * 1000 + ms, text)
        }
    }.sortedBy { it.timeMs }
}
