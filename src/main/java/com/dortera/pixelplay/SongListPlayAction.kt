/*
 * Binds one song to a play callback, so invoking it needs no arguments.
 */
package com.dortera.pixelplay

internal class SongListPlayAction(private val onPlay: (Song) -> Unit, private val song: Song) :
    () -> Unit {
    override fun invoke() {
        onPlay(song)
    }
}
