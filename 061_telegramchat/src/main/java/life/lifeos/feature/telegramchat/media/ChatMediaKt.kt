@file:JvmName("ChatMediaKt")

package life.lifeos.feature.telegramchat.media

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramPeer

/** The media revision for a message — `editedAt` when present, else `sentAt`. */
val TelegramMessage.mediaRevision: String get() = editedAt ?: sentAt

/**
 * The per-chat [ChatMedia], provided down the screen root via [LocalChatMedia];
 * [LocalMediaRevision] is the message-level revision the screen publishes.
 */
val LocalChatMedia = staticCompositionLocalOf<ChatMedia?> { null }
/**
 * A static local recomposes every reader when its value changes, which suits a per-screen value
 * that rarely changes.
 */
val LocalMediaRevision = staticCompositionLocalOf<String?> { null }

/** Builds the chat-scoped [ChatMedia] from the shared app services. The server stream
 *  capability comes from the server features, refreshed when stale; the media is rebuilt
 *  when it changes. */
@Composable
fun rememberChatMedia(account: TelegramAccountClient, peer: TelegramPeer.Account, username: String?): ChatMedia {
    val services = LocalAppServices.current
    val serverFeatures by services.features.features.collectAsStateWithLifecycle()
    val streams = serverFeatures.contains(ServerFeature.TelegramMediaStream)
    // The effect is keyed on the features holder, so the refresh runs when that instance enters
    // composition, not on every recomposition.
    LaunchedEffect(services.features) { services.features.refreshIfStale() }
    // A capability change builds a new ChatMedia. The new instance starts with [protects] false,
    // so it must be set again.
    return remember(account, peer, username, streams) {
        // The capability is read once here. A later change reaches the screen only through the
        // rebuild above.
        ChatMedia(account, services.artifacts.services.playback, peer, username).apply { this.streams = streams }
    }
}
