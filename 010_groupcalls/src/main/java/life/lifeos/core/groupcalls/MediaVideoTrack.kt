package life.lifeos.core.groupcalls

/** Platform-neutral video handle; equality by track id. */
class MediaVideoTrack(val id: String, val handle: Any) {
    /**
     * The handle is ignored, so two wrappers with one track id compare equal.
     */
    override fun equals(other: Any?) = other is MediaVideoTrack && other.id == id
    override fun hashCode() = id.hashCode()
    override fun toString() = "MediaVideoTrack($id)"
}
