/*
 * Holds a request to save a mail draft; only clientRequestId is required, every other field
 * defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * When decoding, keys missing from the input take these null defaults, but a missing
 * clientRequestId fails.
 */
@Serializable
public data class SaveMailDraft(
    val cc: List<String>? = null,
    val clientRequestId: String,
    val replyToThreadId: String? = null,
    val subject: String? = null,
    val text: String? = null,
    val to: List<String>? = null,
)
