/*
 * Pictures and small boxes shared by the screens: the logo, a song's album art (embedded art when
 * the file has it, else a placeholder with a note) and a glass box with one statistic.
 */
package com.dortera.pixelplay

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun LogoImage(modifier: Modifier = Modifier) {
    Image(painterResource(R.drawable.logo), "Pixel Play logo", modifier)
}

/**
 * Loads the picture on the IO dispatcher, keyed on the song's uri: a new uri restarts the load
 * from null, so the placeholder note shows while it loads. runCatching turns any failure in
 * setDataSource or decoding into null, and the finally releases the retriever on every path.
 */
@Composable
fun ArtImage(song: Song, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val art by produceState<Bitmap?>(null, song.uri) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, song.uri)
                    // No embedded picture, or bytes that decodeByteArray cannot decode, also leave
                    // null and so the placeholder.
                    retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                } finally {
                    retriever.release()
                }
            }.getOrNull()
        }
    }
    // The dark red fill sits behind the note icon and shows through wherever a decoded picture
    // does not cover the box.
    Box(modifier.background(Color(0xFF5A1020)), contentAlignment = Alignment.Center) {
        // Copied to a local because a delegated state property cannot be smart-cast after the null
        // check.
        val bitmap = art
        if (bitmap != null) {
            // matchParentSize with Crop fills the caller's box, so its size and shape come from
            // the modifier passed in.
            Image(bitmap.asImageBitmap(), song.title, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(Icons.Filled.MusicNote, "No album art", tint = Color.White.copy(alpha = 0.8f))
        }
    }
}

/**
 * The fixed 96 dp width keeps a row of boxes the same size whatever the value's length.
 */
@Composable
fun StatBox(value: String, label: String) {
    // The glass modifier comes before padding, so the 14 dp padding sits inside the glass shape.
    Column(
        Modifier.width(96.dp).liquidGlass(20.dp).padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        Text(label, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
    }
}
