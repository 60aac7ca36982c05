package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Result of a [TopUpBalance] command: whether it was applied and the resulting balance.
 */
@Serializable
data class TopUpReceipt(
    val applied: Boolean,
    val balanceCents: Double,
)
