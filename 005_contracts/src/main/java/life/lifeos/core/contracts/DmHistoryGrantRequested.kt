/*
 * Serializable payload that pairs a grant id with its disclosure and status, using JSON keys
 * identical to the Kotlin property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DmHistoryGrantRequested(
    @SerialName("disclosure")
    val disclosure: DmHistoryDisclosure,
    @SerialName("grantId")
    val grantId: String,
    @SerialName("status")
    val status: DmHistoryGrantRequestedStatus,
)
