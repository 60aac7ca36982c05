/*
 * Carries the name, uid and volumeName strings through kotlinx.serialization as one immutable
 * record.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default and none is nullable, so decoding fails when any of the three keys is
 * absent.
 */
@Serializable
data class RuntimeRelocationStatusReceiptPvc(
    @SerialName("name")
    val name: String,
    @SerialName("uid")
    val uid: String,
    @SerialName("volumeName")
    val volumeName: String,
)
