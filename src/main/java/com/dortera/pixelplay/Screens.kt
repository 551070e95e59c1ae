/*
 * The app's list screens: home, a song list (all songs or favourites), videos, the in-app video
 * player and the account screen with its sound settings.
 */
package com.dortera.pixelplay

import android.content.Context
import android.widget.VideoView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
private fun Title(text: String, onBack: (() -> Unit)? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "Back", tint = Color.White) }
        Text(text, color = Color.White, fontSize = 28.sp, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun HomeScreen(
    songs: List<Song>,
    favoriteCount: Int,
    onPlay: (Song) -> Unit,
    onOpenSongs: () -> Unit,
    onOpenFavorites: () -> Unit,
    onOpen: (String) -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(22.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        item { Title("Pixel Play") }
        // The featured card shows only when there are songs, and it uses the first song in the
        // list given.
        songs.firstOrNull()?.let { featured -> item { with(FeaturedItemContent(onPlay, featured)) { Content() } } }
        item { HomeFavoritesItem(onOpenSongs, onOpenFavorites, songs, favoriteCount) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The name is passed back as a string, and the caller decides which screen it
                // opens.
                listOf("Videos", "Secure Folder", "Account").forEach { name ->
                    Button(onClick = { onOpen(name) }, colors = ButtonDefaults.buttonColors(containerColor = brightRed)) { Text(name) }
                }
            }
        }
    }
}

@Composable
fun SongListScreen(
    title: String,
    songs: List<Song>,
    favorites: Set<Long>,
    onPlay: (Song) -> Unit,
    onFavorite: (Long) -> Unit,
    onLock: (Song) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Spacer(Modifier.height(16.dp))
        Title(title, onBack)
        LazyColumn(contentPadding = PaddingValues(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(
                count = songs.size,
                key = SongListItemKey({ it.id }, songs),
                contentType = SongListItemContentType(SongListDefaultKey, songs),
            ) { i ->
                val song = songs[i]
                // The glass and clickable modifiers come before padding, so the whole card,
                // padding included, starts playback.
                Row(
                    Modifier.fillMaxWidth().liquidGlass(20.dp).clickable(onClick = SongListPlayAction(onPlay, song)).padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ArtImage(song, Modifier.size(52.dp).clip(RoundedCornerShape(12.dp)))
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the text the remaining width, so the two buttons stay at
                    // the right edge; maxLines keeps each row to one line.
                    Column(Modifier.weight(1f)) {
                        Text(song.title, color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = 1)
                        Text(song.artist, color = Color.White.copy(alpha = 0.65f), fontSize = 13.sp, maxLines = 1)
                    }
                    IconButton(onClick = SongListFavoriteAction(onFavorite, song)) { FavoriteIcon(song.id in favorites)() }
                    // onLock is the caller's vault action, which in MainActivity imports the song
                    // and then deletes the original.
                    IconButton(onClick = SongListLockAction(onLock, song)) { Icon(Icons.Filled.Lock, "Lock", tint = Color.White) }
                }
            }
        }
    }
}

@Composable
fun VideosScreen(videos: List<VideoItem>, onPlay: (VideoItem, List<VideoItem>) -> Unit, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Spacer(Modifier.height(16.dp))
        Title("Videos", onBack)
        LazyColumn(contentPadding = PaddingValues(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keyed by uri string. The whole list is passed as the queue for the player screen.
            items(videos, key = { it.uri.toString() }) { video ->
                Column(Modifier.fillMaxWidth().liquidGlass(20.dp).clickable { onPlay(video, videos) }.padding(14.dp)) {
                    Text(video.title, color = Color.White, fontWeight = FontWeight.SemiBold)
                    Text("${video.folderName} · ${fmt(video.durationMs)}", color = Color.White.copy(alpha = 0.65f), fontSize = 13.sp)
                }
            }
        }
    }
}

@Composable
fun VideoPlayerScreen(item: VideoItem, queue: List<VideoItem>, onBack: () -> Unit) {
    // Remembered per item, so opening a different video resets it; the completion listener changes
    // it to advance through the queue.
    var current by remember(item) { mutableStateOf(item) }
    Column(Modifier.fillMaxSize()) {
        Spacer(Modifier.height(16.dp))
        Title(current.title, onBack)
        // update runs on first composition and whenever current changes. It sets that video's uri
        // and starts it, and reinstalls the listener so it sees the current value.
        AndroidView(
            factory = { VideoView(it) },
            modifier = Modifier.fillMaxWidth().weight(1f),
            update = { view ->
                view.setOnCompletionListener {
                    // Relies on data class equality. With 3 videos and the second playing, next is
                    // 2 and the third starts. At the end next equals the size, and a video not
                    // found in the queue gives 0; neither is in the range, so playback stops.
                    val next = queue.indexOf(current) + 1
                    if (next in 1 until queue.size) current = queue[next]
                }
                view.setVideoURI(current.uri)
                view.start()
            },
        )
    }
}

@Composable
fun AccountScreen(songCount: Int, videoCount: Int, favoriteCount: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    // The preferences are fetched once and shared with the account content below.
    val prefs = remember { context.getSharedPreferences("pixelplay", Context.MODE_PRIVATE) }
    // Falls back to a fixed default name when none is stored.
    val name = remember { mutableStateOf(prefs.getString("profile_name", "MORGAN") ?: "MORGAN") }
    val editing = remember { mutableStateOf(false) }
    // Scrolls because the account content and sound card can be taller than the screen.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(22.dp)) {
        Title("Account", onBack)
        Spacer(Modifier.height(12.dp))
        // Gets the state holders themselves, so it can change the name and the editing flag.
        AccountColumnContent(prefs, name, editing, songCount, videoCount, favoriteCount)
        Spacer(Modifier.height(24.dp))
        SoundSection()
    }
}

// Equaliser preset, bass boost and normalize: each change is stored and applied to the playing session.
@Composable
private fun SoundSection() {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("pixelplay", Context.MODE_PRIVATE) }
    // All three controls are read from preferences once, on first composition, with defaults Flat,
    // 0 and off.
    var preset by remember { mutableStateOf(prefs.getString("eq_preset", "Flat") ?: "Flat") }
    var bass by remember { mutableStateOf(prefs.getInt("bass_boost", 0).toFloat()) }
    var normalize by remember { mutableStateOf(prefs.getBoolean("normalize", false)) }
    LiquidGlassCard(Modifier.fillMaxWidth()) {
        Text("Sound", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per preset; a chip shows as selected when its name equals the stored
            // string.
            AudioFx.presets.forEach { p ->
                FilterChip(selected = p == preset, onClick = {
                    preset = p
                    prefs.edit().putString("eq_preset", p).apply()
                    AudioFx.reapply(context)
                }, label = { Text(p, color = Color.White) })
            }
        }
        Text("Bass boost", color = Color.White)
        // Only local state changes while dragging; the value is stored and reapplied once, when
        // the drag ends. It is stored as an int from 0 to 1000 with the fraction dropped, so 512.7
        // becomes 512.
        Slider(value = bass, onValueChange = { bass = it }, valueRange = 0f..1000f, onValueChangeFinished = {
            prefs.edit().putInt("bass_boost", bass.toInt()).apply()
            AudioFx.reapply(context)
        })
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Normalize", color = Color.White, modifier = Modifier.weight(1f))
            // Unlike the slider, the switch stores and reapplies its value on every change.
            Switch(checked = normalize, onCheckedChange = {
                normalize = it
                prefs.edit().putBoolean("normalize", it).apply()
                AudioFx.reapply(context)
            })
        }
    }
}
