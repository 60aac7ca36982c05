/*
 * Carries a connect code and its expiresAt value, both unparsed strings serialized under keys
 * matching their property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HermesConnectCode(
    @SerialName("code")
    val code: String,
    @SerialName("expiresAt")
    val expiresAt: String,
)
