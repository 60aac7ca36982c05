@file:JvmName("FileDownloadsKt")

package life.lifeos.feature.telegramchat.media

import androidx.compose.runtime.staticCompositionLocalOf

// Null when no download surface is provided.
val LocalFileDownloads =
    staticCompositionLocalOf<FileDownloads?> { null }
