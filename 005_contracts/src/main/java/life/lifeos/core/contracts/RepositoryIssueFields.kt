/*
 * Serializable issue field values; only title is required, the rest default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Decoding fails when title is absent, since it has no default.
 */
@Serializable
data class RepositoryIssueFields(
    val assigneeIds: List<String>? = null,
    val body: String? = null,
    val confidential: Boolean? = null,
    val labels: List<String>? = null,
    val milestoneId: String? = null,
    val title: String,
)
