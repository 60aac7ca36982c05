package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Result of creating a link. */
@Serializable
data class CreatedHermesLink(
    @SerialName("connectCode") val connectCode: HermesConnectCode? = null,
    @SerialName("link") val link: HermesLink
)
