/*
 * Serializable record linking a reply expectation's kind and rule to optional originating
 * identifiers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires id, kind and ruleId; the other four fields default to null when missing from
 * the input.
 */
@Serializable
data class ReplyExpectationSource(
    @SerialName("executionId")
    val executionId: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("inputRequestId")
    val inputRequestId: String? = null,
    @SerialName("kind")
    val kind: ReplyExpectationKind,
    @SerialName("messageId")
    val messageId: String? = null,
    @SerialName("ruleId")
    val ruleId: String,
    @SerialName("threadRootId")
    val threadRootId: String? = null,
)
