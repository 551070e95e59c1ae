/*
 * The app's start: asks for the media permissions, loads songs and videos, and shows one screen at
 * a time from a small back stack (home, song lists, player, videos, video player, Secure Folder,
 * account). The Playback lives as long as the activity.
 */
package com.dortera.pixelplay

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Entries of the back stack. Songs carries whether to show only favourites, and VideoPlayer
 * carries the chosen video and the list it came from, which becomes its queue.
 */
private sealed interface Screen {
    data object Home : Screen
    data class Songs(val favoritesOnly: Boolean) : Screen
    data object Player : Screen
    data object Videos : Screen
    data class VideoPlayer(val item: VideoItem, val queue: List<VideoItem>) : Screen
    data object Vault : Screen
    data object Account : Screen
}

/**
 * Songs, videos and favourite ids are Compose state, so reload or a favourite toggle recomposes
 * whichever screen is on top.
 */
class MainActivity : ComponentActivity() {
    private lateinit var playback: Playback
    private var songs by mutableStateOf(listOf<Song>())
    private var videos by mutableStateOf(listOf<VideoItem>())
    private var favorites by mutableStateOf(setOf<Long>())
    /**
     * The last entry is the screen shown. Back only removes entries while more than one is left,
     * so Home stays at the bottom.
     */
    private val stack = mutableStateListOf<Screen>(Screen.Home)

    /**
     * API 33 and up needs both per-media read permissions; older versions need only the single
     * storage read permission.
     */
    private val permissions =
        if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Registered as a field so it exists before the activity starts. reload runs whatever the user
     * answered; the loaders check permission themselves and give empty lists when it is denied.
     */
    private val askPermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { reload() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playback = Playback(this)
        favorites = Favorites.ids(this)
        // Asks only when some permission is missing; otherwise it loads straight away.
        if (permissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) reload()
        else askPermissions.launch(permissions)
        setContent {
            val scope = rememberCoroutineScope()
            val open: (Screen) -> Unit = { stack.add(it) }
            val back: () -> Unit = { stack.removeAt(stack.lastIndex) }
            // Curried: play(queue) gives a click handler that queues that list and pushes the
            // player. From the favourites list, the queue holds only the favourites.
            val play: (List<Song>) -> (Song) -> Unit = { queue -> { song -> playback.play(queue, song); open(Screen.Player) } }
            val toggleFavorite: (Long) -> Unit = { id -> favorites = Favorites.toggle(this, id) }
            val lock: (Song) -> Unit = { song ->
                scope.launch {
                    // The original is deleted only if the vault import reports success. reload
                    // runs either way, so a locked song drops out of the lists.
                    if (importUriToVault(this@MainActivity, song.uri)) DeleteUri(this@MainActivity, song.uri)()
                    reload()
                }
            }
            // Disabled at Home, so system back there falls through to the default handling.
            BackHandler(enabled = stack.size > 1, onBack = back)
            Box(Modifier.fillMaxSize().background(Color(0xFF12040A))) {
                when (val screen = stack.last()) {
                    Screen.Home -> HomeScreen(
                        songs, favorites.size, play(songs),
                        onOpenSongs = { open(Screen.Songs(false)) },
                        onOpenFavorites = { open(Screen.Songs(true)) },
                        onOpen = { name ->
                            open(when (name) { "Videos" -> Screen.Videos; "Account" -> Screen.Account; else -> Screen.Vault })
                        },
                    )
                    is Screen.Songs -> {
                        // Filtered again on each recomposition, so unfavouriting a song removes it
                        // from the favourites list at once.
                        val list = if (screen.favoritesOnly) songs.filter { it.id in favorites } else songs
                        SongListScreen(if (screen.favoritesOnly) "Favorites" else "All Songs", list, favorites, play(list), toggleFavorite, lock, back)
                    }
                    Screen.Player -> PlayerScreen(playback, favorites, toggleFavorite, back)
                    Screen.Videos -> VideosScreen(videos, { item, queue -> open(Screen.VideoPlayer(item, queue)) }, back)
                    is Screen.VideoPlayer -> VideoPlayerScreen(screen.item, screen.queue, back)
                    Screen.Vault -> VaultScreen(back) { item, queue -> open(Screen.VideoPlayer(item, queue)) }
                    Screen.Account -> AccountScreen(songs.size, videos.size, favorites.size, back)
                }
            }
        }
    }

    /**
     * Songs load first and videos after them in one coroutine, which lifecycleScope cancels with
     * the activity.
     */
    private fun reload() {
        lifecycleScope.launch {
            songs = LoadSongsTask(this@MainActivity)()
            videos = LoadVideosTask(this@MainActivity)()
        }
    }

    override fun onDestroy() {
        // Releases the player and audio effects before the activity is torn down.
        playback.release()
        super.onDestroy()
    }
}
