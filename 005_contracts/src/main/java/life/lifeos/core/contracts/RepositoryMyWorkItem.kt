/*
 * Holds one work item for serialization, pairing its assignment with its repository binding,
 * resource reference, state, title and native URL.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The assignment property is encoded and decoded by RepositoryMyWorkItemAssignmentSerializer, so
 * that class sets its JSON form.
 */
@Serializable
data class RepositoryMyWorkItem(
    @SerialName("assignment")
    @Serializable(with = RepositoryMyWorkItemAssignmentSerializer::class)
    val assignment: RepositoryMyWorkItemAssignment,
    @SerialName("nativeUrl")
    val nativeUrl: String,
    @SerialName("repository")
    val repository: RepositoryBinding,
    @SerialName("resource")
    val resource: RepositoryResourceRef,
    @SerialName("state")
    val state: String,
    @SerialName("title")
    val title: String,
)
