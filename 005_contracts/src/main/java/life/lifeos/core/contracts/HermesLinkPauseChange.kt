/*
 * Serializable wrapper carrying one HermesLink, written under the field name "link".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HermesLinkPauseChange(
    @SerialName("link")
    val link: HermesLink,
)
