/*
 * Serializable value holding three strings, with value equality and copy from the data class.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Explicit SerialName keys fix the wire names even if a property is renamed.
 */
@Serializable
data class DeviceAccessExecutionGrant(
    @SerialName("claimToken")
    val claimToken: String,
    @SerialName("executionId")
    val executionId: String,
    @SerialName("receipt")
    val receipt: String,
)
