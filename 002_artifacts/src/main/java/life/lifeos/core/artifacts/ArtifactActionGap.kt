package life.lifeos.core.artifacts

/**
 * Why an [ArtifactAction] can't work on an artifact; [reason] is the reported reason string.
 */
enum class ArtifactActionGap(val reason: String) {
    /** No such action on this platform. */
    Platform("platform_unsupported"),

    /** No handler is mounted for the action. */
    Handler("handler_missing"),

    /** The artifact itself can't serve the action. */
    Artifact("artifact_unfit"),
}
