/*
 * Wraps the top-level loadSongs call in a suspend invoke bound to one context.
 */
package com.dortera.pixelplay

import android.content.Context

class LoadSongsTask(private val context: Context) {
    suspend operator fun invoke(): List<Song> {
        return loadSongs(context)
    }
}
