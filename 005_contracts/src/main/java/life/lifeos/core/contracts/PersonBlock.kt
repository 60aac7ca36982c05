/*
 * Serializable record of which person was blocked and when.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonBlock(
    @SerialName("blockedAt") val blockedAt: String,
    @SerialName("personId") val personId: String,
)
