package life.lifeos.core.artifacts

/**
 * Where the action shelf sits relative to the artifact's frame.
 */
enum class ArtifactActionPlace {
    Row,
    Footer,
    Template,
}
