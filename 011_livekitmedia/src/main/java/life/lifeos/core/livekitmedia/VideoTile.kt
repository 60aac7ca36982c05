package life.lifeos.core.livekitmedia

/** One participant's video tile: its source and whether it is mirrored. */

public data class VideoTile(
    val participantId: String,
    val source: VideoSource = VideoSource.Camera,
    val mirror: Boolean = false,
)
