/*
 * Holds one serialized page of draft summaries and an optional cursor for requesting more.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes nextCursor appear in output even at its null default.
 */
@Serializable
data class MailDraftPage(
    @SerialName("drafts") val drafts: List<MailDraftSummary>,
    @SerialName("nextCursor") @EncodeDefault val nextCursor: String? = null
)
