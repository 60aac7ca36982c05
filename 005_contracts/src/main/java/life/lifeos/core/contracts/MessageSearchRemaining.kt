/*
 * Holds how many search hits remain as count, with exact telling whether that number is precise.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageSearchRemaining(
    /** the remaining count */
    @SerialName("count") val count: Long,
    @SerialName("exact") val exact: Boolean,
)
