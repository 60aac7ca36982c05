package life.lifeos.core.artifacts

/**
 * The surface an artifact card is shown on. [ArtifactCard] caps its width only on [Feed].
 */
enum class ArtifactCardStage {
    /** The feed. */
    Feed,

    /** The sheet panel. */
    Panel,

    /** The materials area. */
    Materials,
}
