/*
 * A serializable data carrier holding the fields needed to create a repository change request.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Decoding fails when any field other than body, which defaults to null, is absent.
 */
@Serializable
data class RepositoryChangeRequestCreate(
    val body: String? = null,
    val draft: Boolean,
    val expectedSourceCommit: String,
    val expectedTargetCommit: String,
    val sourceBindingId: String,
    val sourceBranch: String,
    val targetBranch: String,
    val title: String
)
