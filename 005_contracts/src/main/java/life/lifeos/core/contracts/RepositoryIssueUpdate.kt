/*
 * Carries a serializable partial update of a repository issue: only number is required, and every
 * other field is nullable and defaults to null, so a caller sets just the fields it supplies.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * State is encoded through RepositoryIssueUpdateStateSerializer instead of the generated
 * serializer; under default Json settings, null-defaulted fields are left out of the output.
 */
@Serializable
data class RepositoryIssueUpdate(
    @SerialName("assigneeIds")
    val assigneeIds: List<String>? = null,
    @SerialName("body")
    val body: String? = null,
    @SerialName("confidential")
    val confidential: Boolean? = null,
    @SerialName("labels")
    val labels: List<String>? = null,
    @SerialName("milestoneId")
    val milestoneId: String? = null,
    @SerialName("number")
    val number: Long,
    @SerialName("state")
    @Serializable(with = RepositoryIssueUpdateStateSerializer::class)
    val state: RepositoryIssueUpdateState? = null,
    @SerialName("title")
    val title: String? = null,
)
