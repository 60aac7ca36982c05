/*
 * Holds one repository review for kotlinx serialization: commit, id and state must be present when
 * decoding, while author, body and submittedAt default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryReview(
    @SerialName("author") @EncodeDefault val author: RepositoryActor? = null,
    @SerialName("body") @EncodeDefault val body: String? = null,
    @SerialName("commit") val commit: String,
    @SerialName("id") val id: String,
    @SerialName("state") val state: String,
    @SerialName("submittedAt") @EncodeDefault val submittedAt: String? = null,
)
