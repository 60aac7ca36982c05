package life.lifeos.core.livekitmedia

// Equality covers the renderable too, so a new renderable under the same id is a different handle.

public class VideoTrackHandle internal constructor(
    public val id: String,
    internal val renderable: RenderableTrack,
) {
    override fun equals(other: Any?): Boolean =
        other is VideoTrackHandle && other.id == id && other.renderable == renderable

    /**
     * Hashes the same two fields that equals compares, so equal handles always hash alike.
     */
    override fun hashCode(): Int = 31 * id.hashCode() + renderable.hashCode()

    override fun toString(): String = "VideoTrackHandle($id)"
}
