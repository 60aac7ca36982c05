/*
 * Serializable record pairing a failure code string with a tenant id string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class QaWipeFailure(
    val code: String,
    val tenantId: String,
)
