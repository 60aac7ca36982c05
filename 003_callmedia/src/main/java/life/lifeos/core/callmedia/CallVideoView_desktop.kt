package life.lifeos.core.callmedia

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A call track rendered through [FrameView]; a track that is not a [FrameSource]
 * renders as no track.
 */
@Composable
public fun CallVideoView(
    track: CallVideoFeed?,
    style: VideoStyle,
    modifier: Modifier,
) {
    // A feed of any other type renders exactly like null, with no error.
    FrameView(track as? FrameSource, style, modifier)
}
