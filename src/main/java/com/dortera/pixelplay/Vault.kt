/*
 * Shows a PIN-gated screen for a private app folder, then lists its files once the PIN is
 * accepted. Compose state holds the lock flag, the PIN being typed, the current file list and a
 * status message. Vault supplies the PIN checks and the file list. The import and export launchers
 * hand their results back through callbacks that start coroutines and then set the message. Every
 * change to the folder (unlock, import, delete) is followed by refresh(), because the list is a
 * snapshot and is not observed.
 */
package com.dortera.pixelplay

import android.content.Intent
import android.media.ThumbnailUtils
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun VaultScreen(
    onBack: () -> Unit,
    onPlayVideo: (VideoItem, List<VideoItem>) -> Unit,
) {
    val context = LocalContext.current
    // Coroutines launched from this scope are tied to the screen's composition and are cancelled
    // when it leaves composition.
    val scope = rememberCoroutineScope()
    // The unlocked flag lives only in remember, so leaving the composition resets it to false and
    // the PIN must be entered again.
    var unlocked by remember { mutableStateOf(false) }
    var pin by remember { mutableStateOf("") }
    var pinError by remember { mutableStateOf<String?>(null) }
    // This stays empty until the first refresh() after unlocking, so nothing is read from Vault
    // while locked.
    var files by remember { mutableStateOf(listOf<File>()) }
    var message by remember { mutableStateOf<String?>(null) }

    // Replaces the whole list with a fresh read from Vault.files. Callers must run it after any
    // change to the folder, or the UI keeps showing the old snapshot.
    fun refresh() {
        files = Vault.files(context)
    }

    // Carries the file chosen for export from the row's click to the CreateDocument callback,
    // because that callback receives only the destination Uri.
    var exportFile by remember { mutableStateOf<File?>(null) }

    // Lets the user pick several documents. An empty list (picker dismissed) does nothing, so
    // neither the message nor the list changes.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        if (uris.isNotEmpty()) {
            scope.launch {
                // Each Uri counts once toward either imported or failed, so the two totals always
                // add up to uris.size. For example, three picks with one failure give 2 and 1.
                var imported = 0
                var failed = 0
                uris.forEach { uri ->
                    if (importUriToVault(context, uri)) imported += 1 else failed += 1
                }
                message = "$imported ta file lock kora hoyeche. $failed ta kaj hoy ni."
                // Refresh after the whole batch finishes, so newly locked files show up in a
                // single update.
                refresh()
            }
        }
    }

    // Asks for a destination document with any MIME type. The launch call passes the locked file's
    // name as the suggested title.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("*/*"),
    ) { uri ->
        val file = exportFile
        if (uri != null && file != null) {
            scope.launch {
                // Any exception from opening or copying the streams becomes false, which shows the
                // failure message instead of crashing. Both streams are closed by use. The copy
                // runs on the IO dispatcher, off the main thread.
                val copied = withContext(Dispatchers.IO) {
                    runCatching {
                        context.contentResolver.openOutputStream(uri)?.use { output ->
                            file.inputStream().use { input -> input.copyTo(output) }
                        }
                        true
                    }.getOrDefault(false)
                }
                message = if (copied) "Unlocked file export hoyeche." else "Export hoyni."
            }
        }
        // Cleared whether or not the user picked a destination, so a cancelled export leaves no
        // stale file for the next one.
        exportFile = null
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 22.dp),
    ) {
        Spacer(Modifier.height(24.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .liquidGlass(22.dp)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
            Spacer(Modifier.width(14.dp))
            Column {
                Text(
                    "Secure Folder",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontFamily = FontFamily.Serif,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "PIN \u09a6\u09bf\u09af\u09bc\u09c7 lock \u0995\u09b0\u09be private \u099c\u09be\u09af\u09bc\u0997\u09be",
                    color = Color.White.copy(alpha = 0.65f),
                    fontSize = 13.sp,
                )
            }
        }
        Spacer(Modifier.height(20.dp))

        // While locked, only the PIN card is drawn. The early return below skips the buttons,
        // message and file list entirely.
        if (!unlocked) {
            LiquidGlassCard(Modifier.fillMaxWidth()) {
                Icon(
                    Icons.Filled.Lock,
                    contentDescription = null,
                    tint = brightRed,
                    modifier = Modifier.size(40.dp),
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    if (Vault.hasPin(context)) "PIN \u09a6\u09be\u0993" else "\u09a8\u09a4\u09c1\u09a8 PIN \u09ac\u09b8\u09be\u0993",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontFamily = FontFamily.Serif,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    if (Vault.hasPin(context))
                        "Secure Folder \u0996\u09c1\u09b2\u09a4\u09c7 \u09a4\u09cb\u09ae\u09be\u09b0 PIN \u09b2\u09be\u0997\u09ac\u09c7\u0964"
                    else
                        "\u09ea\u2013\u09ee \u09b8\u0982\u0996\u09cd\u09af\u09be\u09b0 PIN \u09ac\u09b8\u09be\u0993\u0964 \u098f\u0987 PIN \u09ad\u09c1\u09b2\u09c7 \u0997\u09c7\u09b2\u09c7 \u09ad\u09bf\u09a4\u09b0\u09c7\u09b0 file \u0986\u09b0 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09ac\u09c7 \u09a8\u09be, \u09ae\u09a8\u09c7 \u09b0\u09be\u0996\u09cb\u0964",
                    color = Color.White.copy(alpha = 0.75f),
                )
                Spacer(Modifier.height(16.dp))
                OutlinedTextField(
                    value = pin,
                    onValueChange = {
                        pin = it.filter { char -> char.isDigit() }.take(8)
                        pinError = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("PIN") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                    shape = RoundedCornerShape(22.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = glass,
                        unfocusedContainerColor = glass,
                        cursorColor = brightRed,
                        focusedBorderColor = glassBorder,
                        unfocusedBorderColor = glassBorder,
                    ),
                )
                pinError?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = brightRed)
                }
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = {
                        when {
                            pin.length < 4 -> pinError = "\u0995\u09ae\u09aa\u0995\u09cd\u09b7\u09c7 \u09ea \u09b8\u0982\u0996\u09cd\u09af\u09be\u09b0 PIN \u09a6\u09be\u0993\u0964"
                            !Vault.hasPin(context) -> {
                                Vault.setPin(context, pin)
                                unlocked = true
                                refresh()
                            }
                            Vault.checkPin(context, pin) -> {
                                unlocked = true
                                refresh()
                            }
                            else -> pinError = "PIN \u09ad\u09c1\u09b2 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964"
                        }
                        pin = ""
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(22.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = brightRed),
                ) {
                    // The button label follows the same hasPin branch as the onClick handler
                    // above, so the text matches what a press will do.
                    Text(if (Vault.hasPin(context)) "Khulun" else "PIN Set kore Khulun")
                }
            }
            // Ends the Column's content early, so nothing below is composed while locked.
            return@Column
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = { importLauncher.launch(arrayOf("video/*", "audio/*")) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(22.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brightRed),
            ) {
                Icon(Icons.Filled.Add, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text("File Lock korun")
            }
            OutlinedButton(
                onClick = { unlocked = false },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(22.dp),
            ) {
                Text("Lock", color = Color.White)
            }
        }
        Spacer(Modifier.height(14.dp))

        // Shows the latest import or export result. It remains visible until another operation
        // replaces it.
        message?.let {
            LiquidGlassCard(Modifier.fillMaxWidth()) {
                Text(it, color = Color.White.copy(alpha = 0.9f))
            }
            Spacer(Modifier.height(14.dp))
        }

        // The empty state appears both for a new vault and after the last file is deleted, because
        // refresh() replaces the list.
        if (files.isEmpty()) {
            LiquidGlassCard(Modifier.fillMaxWidth()) {
                Text(
                    "Jayga khali. Upore 'File Lock korun' dore tomar video ba audio lock koro.",
                    color = Color.White.copy(alpha = 0.6f),
                )
            }
        } else {
            LazyColumn(
                contentPadding = PaddingValues(bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying rows by absolute path keeps each row's remembered thumbnail attached to
                // its own file when others are deleted or added. The extension is lowercased
                // before the VIDEO_EXTENSIONS check, so "clip.MP4" is tested as "mp4".
                items(files, key = { it.absolutePath }) { file ->
                    val isVideo = file.extension.lowercase() in VIDEO_EXTENSIONS
                    // The thumbnail is computed once per path and kept across recompositions. A
                    // throw or a null result from createVideoThumbnail both leave thumb null, and
                    // non-video files never attempt one.
                    val thumb = remember(file.absolutePath) {
                        if (isVideo)
                            runCatching {
                                ThumbnailUtils.createVideoThumbnail(
                                    file.absolutePath,
                                    MediaStore.Images.Thumbnails.MICRO_KIND,
                                )
                            }.getOrNull()
                        else null
                    }
                    // Wraps the vault file in the in-app player's item type with a file Uri. The
                    // id and duration are fixed at zero, and folderName is the constant label.
                    val asVideoItem = VideoItem(
                        id = 0L,
                        title = file.nameWithoutExtension,
                        uri = file.toUri(),
                        folderName = "Secure Folder",
                        size = file.length(),
                        durationMs = 0L,
                        isLocal = true,
                    )
                    LiquidGlassCard(
                        Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Only video files that produced a thumbnail open in the in-app
                                // player, as a one-item queue. Everything else, including a video
                                // whose thumbnail failed, goes to an external ACTION_VIEW intent.
                                if (isVideo && thumb != null) {
                                    onPlayVideo(asVideoItem, listOf(asVideoItem))
                                } else {
                                    val shared = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
                                    context.startActivity(
                                        Intent(Intent.ACTION_VIEW)
                                            .setDataAndType(shared, context.contentResolver.getType(shared) ?: "*/*")
                                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                    )
                                }
                            },
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                modifier = Modifier
                                    .size(58.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(brightRed.copy(alpha = 0.12f)),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The icon fallback separates video from audio by extension alone,
                                // so a video without a thumbnail still shows the movie icon.
                                if (thumb != null) {
                                    Image(bitmap = thumb.asImageBitmap(), contentDescription = null)
                                } else {
                                    Icon(
                                        if (isVideo) Icons.Filled.Movie else Icons.Filled.MusicNote,
                                        contentDescription = null,
                                        tint = lavender,
                                    )
                                }
                            }
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(
                                    file.name,
                                    color = Color.White,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                Spacer(Modifier.height(4.dp))
                                Text("Locked file", color = Color.White.copy(alpha = 0.55f), fontSize = 12.sp)
                            }
                            // Sets exportFile before launching, so the result callback can find
                            // which file to copy.
                            IconButton(onClick = {
                                exportFile = file
                                exportLauncher.launch(file.name)
                            }) {
                                Icon(Icons.Filled.Download, contentDescription = "Unlock/export", tint = Color.White)
                            }
                            // Deletes through Vault and refreshes right away. There is no
                            // confirmation step, so one tap removes the row.
                            IconButton(onClick = {
                                Vault.delete(context, file)
                                refresh()
                            }) {
                                Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = Color.White.copy(alpha = 0.9f))
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(8.dp))
        // This footnote is shown in both the locked and unlocked states only if composition
        // reaches it, which the early return prevents while locked.
        Text(
            "\u09b8\u09ce \u0995\u09a5\u09be: \u098f\u099f\u09be app-\u098f\u09b0 \u09ad\u09bf\u09a4\u09b0\u09c7\u09b0 PIN-lock private folder\u0964 \u0985\u09a8\u09cd\u09af app \u098f\u0987 file \u09a6\u09c7\u0996\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7 \u09a8\u09be, \u0995\u09bf\u09a8\u09cd\u09a4\u09c1 \u098f\u099f\u09be bank-\u098f\u09b0 \u09ae\u09a4\u09cb hardware encryption \u09a8\u09be\u0964 PIN \u09ad\u09c1\u09b2\u09c7 \u0997\u09c7\u09b2\u09c7 file \u09ab\u09c7\u09b0\u09a4 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09ac\u09c7 \u09a8\u09be\u0964",
            color = Color.White.copy(alpha = 0.55f),
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(16.dp))
    }
}
