/*
 * Ignores its argument and always returns null, whatever item is given.
 */
package com.dortera.pixelplay

internal object SongListDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
