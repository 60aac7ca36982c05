package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reference to a selection within an artifact, together with the artifact's SHA-256 hash.
 */
@Serializable
data class ArtifactContextRef(
    @SerialName("artifactId")
    val artifactId: String,
    @SerialName("selection")
    val selection: ArtifactSelection,
    @SerialName("sha256")
    val sha256: String,
)
