/*
 * Serializable record answering one request, keyed by requestId, with optional credential values
 * or a declined flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only requestId lacks a default, so decoding fails without it, while any other key may be omitted
 * and then stays null.
 */
@Serializable
data class AnswerExecutionCredential(
    @SerialName("code")
    val code: String? = null,
    @SerialName("declined")
    val declined: Boolean? = null,
    @SerialName("identifier")
    val identifier: String? = null,
    @SerialName("otp")
    val otp: String? = null,
    @SerialName("password")
    val password: String? = null,
    @SerialName("payload")
    val payload: String? = null,
    @SerialName("requestId")
    val requestId: String,
    @SerialName("secret")
    val secret: String? = null,
)
