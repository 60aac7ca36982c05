/*
 * Immutable now-playing track state; as a data class it compares by value and supports copy.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class NowPlayingTrack(
    val title: String,
    val meta: String,
    val speed: String,
    val playing: Boolean,
    val progress: Float,
)
