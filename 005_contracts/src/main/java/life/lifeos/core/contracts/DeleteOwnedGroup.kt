/*
 * A kotlinx-serializable payload holding a single clientRequestId string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteOwnedGroup(
    @SerialName("clientRequestId")
    val clientRequestId: String,
)
