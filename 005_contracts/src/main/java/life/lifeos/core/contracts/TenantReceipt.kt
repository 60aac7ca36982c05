/*
 * Serializable record holding creation time, email, name, tenant id and user id, all as plain
 * strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TenantReceipt(
    val createdAt: String,
    val email: String,
    val name: String,
    val tenantId: String,
    val userId: String,
)
