/*
 * Wraps a list of command receipts in one serializable object under a commands field.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryPendingCommands(
    val commands: List<RepositoryCommandReceipt>,
)
