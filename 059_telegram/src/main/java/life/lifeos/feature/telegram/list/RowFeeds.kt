package life.lifeos.feature.telegram.list

import androidx.compose.runtime.State
import java.time.Instant
import life.lifeos.core.telegram.TelegramLiveActivity
import life.lifeos.core.telegram.TelegramPreviews

/**
 * Live per-row feeds: typing activity, the preview overlay, and the mute
 * ticker.
 */
class RowFeeds(
    val activity: State<TelegramLiveActivity>,
    val previews: State<TelegramPreviews>,
    val mutesNow: State<Instant>,
)
