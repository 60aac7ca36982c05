package life.lifeos.core.artifacts

/**
 * Everything a file needs to stand in the timeline: the file it is, the
 * line that names it, and what a tap on it does.
 */
class ArtifactFrameSpec(
    val target: ArtifactActionTarget,
    val headline: ArtifactHeadline,
    /** The actions offered on this file; defaults to those of the target's artifact. */
    val actions: ArtifactActionSet = ArtifactActionSet.of(target.origin.artifact),
    /** A caption override for this surface. */
    val openLabel: String? = null,
    /** Whether a tap opens the file. */
    val opensOnTap: Boolean = true,
)
