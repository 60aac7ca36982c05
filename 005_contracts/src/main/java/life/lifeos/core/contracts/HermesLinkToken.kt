package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The Hermes link token: the A2A URL together with the raw token string. */
@Serializable
data class HermesLinkToken(
    @SerialName("a2aUrl") val a2aUrl: String,
    @SerialName("token") val token: String,
)
