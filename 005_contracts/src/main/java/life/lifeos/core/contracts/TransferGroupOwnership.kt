package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * `TransferGroupOwnership` command: transfers group ownership to the person
 * named by `successorPersonId`.
 */
@Serializable
data class TransferGroupOwnership(
    val clientRequestId: String,
    val successorPersonId: String,
)
