/*
 * Maps an index to the contentType callback's result for that song; an index outside items throws.
 */
package com.dortera.pixelplay

internal class SongListItemContentType(
    private val contentType: (Song) -> Any?,
    private val items: List<Song>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val song = items[index]
        return contentType(song)
    }
}
