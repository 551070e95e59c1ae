/*
 * Wraps the top-level loadVideos call in a suspend invoke bound to one context.
 */
package com.dortera.pixelplay

import android.content.Context

class LoadVideosTask(private val context: Context) {
    suspend operator fun invoke(): List<VideoItem> {
        return loadVideos(context)
    }
}
