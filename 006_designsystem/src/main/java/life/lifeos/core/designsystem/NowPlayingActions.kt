/*
 * Groups the ChatActions for a now-playing control; only open is optional, defaulting to null.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
class NowPlayingActions(
    val toggle: ChatAction,
    val speed: ChatAction,
    val close: ChatAction,
    val open: ChatAction? = null,
)
