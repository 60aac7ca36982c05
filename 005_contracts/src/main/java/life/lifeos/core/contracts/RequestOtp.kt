/*
 * Serializable OTP request whose channel, defaulting to "email", is written by @EncodeDefault even
 * when left unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestOtp(
    @SerialName("channel")
    @EncodeDefault
    val channel: String = "email",
    @SerialName("identifier")
    val identifier: String
)
