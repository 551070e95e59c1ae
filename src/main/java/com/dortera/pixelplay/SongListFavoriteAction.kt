/*
 * Binds one song so invoking it passes that song's id to onFavorite.
 */
package com.dortera.pixelplay

internal class SongListFavoriteAction(private val onFavorite: (Long) -> Unit, private val song: Song) :
    () -> Unit {
    override fun invoke() {
        onFavorite(song.id)
    }
}
