package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Code and identifier have no defaults, so decoding fails when either is absent; attribution and
 * rememberMe may be missing.
 */
@Serializable
data class VerifyOtp(
    @SerialName("attribution")
    val attribution: Attribution? = null,
    // Always written to the wire, even when left at its default.
    @SerialName("channel")
    @EncodeDefault
    val channel: String = "email",
    @SerialName("code")
    val code: String,
    @SerialName("identifier")
    val identifier: String,
    @SerialName("rememberMe")
    val rememberMe: Boolean? = null,
)
