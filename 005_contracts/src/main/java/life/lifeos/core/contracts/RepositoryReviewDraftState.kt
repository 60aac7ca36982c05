/*
 * Holds an optional review draft and a required revision; EncodeDefault asks for draft to be
 * written even when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryReviewDraftState(
    @SerialName("draft")
    @EncodeDefault
    val draft: RepositoryReviewDraft? = null,
    @SerialName("revision")
    val revision: Long,
)
