package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A request for the context at a selection within an artifact, with the artifact's SHA-256 hash.
 */
@Serializable
data class ArtifactContextRequest(
    @SerialName("selection")
    val selection: ArtifactSelection,
    @SerialName("sha256")
    val sha256: String,
)
