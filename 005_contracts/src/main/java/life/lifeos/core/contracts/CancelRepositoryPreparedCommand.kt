/*
 * Serializable request to cancel a prepared repository operation for one account binding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CancelRepositoryPreparedCommand(
    val accountGeneration: Long,
    val accountId: String,
    val bindingId: String,
    val expectedPolicyRevision: Long,
    @Serializable(with = RepositoryOperationSerializer::class)
    val operation: RepositoryOperation,
)
