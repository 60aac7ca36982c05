/*
 * Holds a logger and an optional video track registry, which may be null.
 */
package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.livekitmedia.VideoTrackRegistry
import life.lifeos.core.observability.Logger

class VoiceSightHost(
    val logger: Logger,
    val videoTracks: VideoTrackRegistry?,
)
