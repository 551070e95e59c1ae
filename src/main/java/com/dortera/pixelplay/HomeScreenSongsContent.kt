/*
 * Draws a home-screen tile with a library icon, an "All Songs" label and the number of songs in
 * the given list, all in white, stacked inside the caller's column.
 */
package com.dortera.pixelplay

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class HomeScreenSongsContent(private val songs: List<Song>) {
    @Composable
    fun ColumnScope.Content() {
        Icon(imageVector = Icons.Filled.LibraryMusic, contentDescription = null, tint = Color.White)
        Spacer(modifier = Modifier.height(26.dp))
        Text(text = "All Songs", color = Color.White, fontWeight = FontWeight.SemiBold)
        // The count is the list size at composition; 120 songs shows "120", and an empty list
        // shows "0".
        Text(text = songs.size.toString(), color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
    }
}
