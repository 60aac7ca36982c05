/*
 * Command variant holding a single RepositorySubmitReview, serialized under the key "review".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandSubmitReview(
    @SerialName("review")
    val review: RepositorySubmitReview,
) : RepositoryWriteCommand
