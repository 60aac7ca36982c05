package life.lifeos.core.artifacts

/**
 * The live availability of each [ArtifactAction] for one artifact: every offered action stays
 * visible and is disabled with a reason when it can't be served.
 *
 * - [canShare] — the platform can share.
 * - [handled] — the actions a handler is mounted for.
 * - [copyable] — the artifact has a text source to copy.
 * - [unfit] — actions the artifact itself answers "no" to.
 */
data class ArtifactActionAvailability(
    val canShare: Boolean,
    val handled: Set<ArtifactAction> = emptySet(),
    val copyable: Boolean = false,
    val unfit: Set<ArtifactAction> = emptySet(),
) {
    /** The reason [action] can't work here, or null when it can. */
    fun gap(action: ArtifactAction): ArtifactActionGap? = when {
        // Unfit is checked first, so it disables even Download, Maximize or an action with a
        // mounted handler.
        action in unfit -> ArtifactActionGap.Artifact
        else -> when (action) {
            ArtifactAction.Download, ArtifactAction.Maximize -> null
            // Share depends only on the platform, never on a handler.
            ArtifactAction.Share -> if (canShare) null else ArtifactActionGap.Platform
            // Copy is gated by copyable rather than handled. A missing text source reports
            // Artifact, not Handler.
            ArtifactAction.Copy -> if (copyable) null else ArtifactActionGap.Artifact
            else -> if (action in handled) null else ArtifactActionGap.Handler
        }
    }
}
