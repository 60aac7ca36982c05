package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * `TopUpBalance` command: tops up a tenant's balance by `amountCents`.
 */
@Serializable
data class TopUpBalance(
    val amountCents: Double,
    val clientRequestId: String,
    val tenantId: String,
)
