/*
 * Maps a list index to the key callback's result for the song at that position.
 */
package com.dortera.pixelplay

internal class SongListItemKey(
    private val key: (Song) -> Any,
    private val items: List<Song>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
