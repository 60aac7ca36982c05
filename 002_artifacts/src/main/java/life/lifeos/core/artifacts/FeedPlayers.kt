/*
 * Groups inline video playback with optional video saves for the feed.
 */
package life.lifeos.core.artifacts

class FeedPlayers(
    val inline: InlineVideoPlayback,
    val saves: VideoSaves? = null,
)
