/*
 * Serializable snapshot of a binding's id, revision and typed state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryBindingState(
    val id: String,
    val revision: Long,
    val state: RepositoryBindingStateState,
)
