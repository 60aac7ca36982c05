/*
 * Describes a mail-sending request as a kotlinx.serialization payload whose JSON keys are pinned
 * by @SerialName, so renaming a property does not change its wire name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * cc and replyToThreadId default to null and may be absent from input; the other four properties
 * have no default, so decoding fails without them.
 */
@Serializable
data class SendMail(
    @SerialName("cc")
    val cc: List<String>? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("replyToThreadId")
    val replyToThreadId: String? = null,
    @SerialName("subject")
    val subject: String,
    @SerialName("text")
    val text: String,
    @SerialName("to")
    val to: List<String>,
)
