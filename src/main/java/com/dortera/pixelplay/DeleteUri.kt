/*
 * Deletes a content URI through the resolver, returning true only when at least one row was
 * removed.
 */
package com.dortera.pixelplay

import android.content.Context
import android.net.Uri

class DeleteUri(private val context: Context, private val uri: Uri) {
    suspend operator fun invoke(): Boolean {
        return try {
            val rows = context.contentResolver.delete(uri, null, null)
            rows > 0
        } catch (e: Exception) {
            // Any exception also counts as failure.
            false
        }
    }
}
