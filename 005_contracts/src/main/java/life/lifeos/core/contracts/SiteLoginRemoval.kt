/*
 * Serializable record that pairs an origin string with removedCookies and removedItems values,
 * both typed Double, under serialized names identical to the property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SiteLoginRemoval(
    @SerialName("origin")
    val origin: String,
    @SerialName("removedCookies")
    val removedCookies: Double,
    @SerialName("removedItems")
    val removedItems: Double,
)
