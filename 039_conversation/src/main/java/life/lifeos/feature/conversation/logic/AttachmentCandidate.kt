package life.lifeos.feature.conversation.logic

/**
 * A file the user is about to attach, reduced to the fields the send rules read.
 *
 * It carries no bytes and no URI, so the decision about whether to accept it never touches the file.
 * [AttachmentPolicy.refusal] and [AttachmentPolicy.admission] work on these alone, which keeps the
 * rules pure and testable with no platform in reach.
 */
internal class AttachmentCandidate(
    val name: String,
    mime: String,
    val bytes: Long,
) {
    /**
     * Parameters and case are dropped, so "Video/MP4; codecs=x" is stored as "video/mp4".
     */
    val mime: String = mime.split(";").first().trim().lowercase()

    /** How the agent treats this file. */
    internal val agentKind: AgentFileKind get() = AgentFileKind.of(this)

    /**
     * A video, by MIME or by extension.
     *
     * Audio MIME types are never videos; any other type falls back to the file extension.
     */
    internal val isVideo: Boolean
        get() = when {
            mime.startsWith("video/") -> true
            // An explicit audio type wins over a video-like extension.
            mime.startsWith("audio/") -> false
            else -> AgentFileKind.hasExtension(name, setOf("mp4", "webm", "mov", "avi", "mkv", "m4v"))
        }

    /**
     * Compares the normalised MIME, so candidates differing only in MIME parameters or case are
     * equal.
     */
    override fun equals(other: Any?): Boolean =
        other is AttachmentCandidate && other.name == name && other.mime == mime && other.bytes == bytes

    override fun hashCode(): Int = listOf(name, mime, bytes).hashCode()
}
