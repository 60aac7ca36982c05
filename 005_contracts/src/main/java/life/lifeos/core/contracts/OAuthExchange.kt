/*
 * Serializable payload with a required code and codeVerifier, plus an optional Attribution that
 * decodes to null when missing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class OAuthExchange(
    @SerialName("attribution")
    val attribution: Attribution? = null,
    @SerialName("code")
    val code: String,
    @SerialName("codeVerifier")
    val codeVerifier: String,
)
