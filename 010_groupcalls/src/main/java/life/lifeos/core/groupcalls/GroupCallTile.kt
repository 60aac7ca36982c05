package life.lifeos.core.groupcalls

/** One grid tile. */
data class GroupCallTile(
    val id: String,
    val name: String?,
    val isLocal: Boolean,
    val speaking: Boolean,
    val micEnabled: Boolean,
    val video: GroupCallVideoSource?,
    val track: MediaVideoTrack?,
    val mirrored: Boolean,
) {
    /** Whether this tile shows a shared screen. */
    val sharesScreen: Boolean
        get() = video == GroupCallVideoSource.Screen
}
