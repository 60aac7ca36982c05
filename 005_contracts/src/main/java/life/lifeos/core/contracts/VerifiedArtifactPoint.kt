package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One point selected inside a verified artifact, with its pixel position, its
 * x/y position and the artifact's natural size.
 */
@Serializable
data class VerifiedArtifactPoint(
    @SerialName("kind")
    @EncodeDefault
    val kind: String = "point",
    @SerialName("naturalHeight")
    val naturalHeight: Double,
    @SerialName("naturalWidth")
    val naturalWidth: Double,
    @SerialName("pixelX")
    val pixelX: Double,
    @SerialName("pixelY")
    val pixelY: Double,
    @SerialName("x")
    val x: Double,
    @SerialName("y")
    val y: Double,
) : VerifiedArtifactContextSelection
