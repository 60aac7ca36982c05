/*
 * Serializable record of a secret request's id; EncodeDefault makes schemaVersion appear in the
 * output even when it keeps its default of 1.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SecretRequestArtifact(
    @SerialName("requestId")
    val requestId: String,
    @SerialName("schemaVersion")
    @EncodeDefault
    val schemaVersion: Long = 1,
)
