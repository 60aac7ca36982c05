package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ArtifactDocument

/**
 * The result of loading a room's document cover.
 *
 * A failure is told apart from an absent document.
 */
sealed interface DocumentCoverLoad {
    class Ready(val document: ArtifactDocument) : DocumentCoverLoad
    /**
     * Failed carries no cause, and Ready compares by identity because it is not a data class.
     */
    data object Failed : DocumentCoverLoad
}
