/*
 * Binds one song to the lock callback, so invoking it passes that song.
 */
package com.dortera.pixelplay

internal class SongListLockAction(private val lock: (Song) -> Unit, private val song: Song) :
    () -> Unit {
    override fun invoke() {
        lock(song)
    }
}
