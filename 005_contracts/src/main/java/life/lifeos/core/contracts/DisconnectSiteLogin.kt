/*
 * Serializable payload holding one origin string, written under the serial name "origin".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DisconnectSiteLogin(
    @SerialName("origin")
    val origin: String,
)
