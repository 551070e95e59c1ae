/*
 * Fetches a song's lyrics through LyricsRepository, returning lyric lines paired with a nullable
 * string.
 */
package com.dortera.pixelplay

import android.content.Context

class LyricsFetch(private val context: Context, private val song: Song) {
    suspend operator fun invoke(): Pair<List<LyricLine>, String?> {
        return LyricsRepository.fetch(
            context,
            song.artist,
            song.title,
            song.durationMs / 1000
        )
    }
}
