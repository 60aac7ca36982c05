/*
 * Carries one page of tenants; @EncodeDefault writes nextCursor even when it stays null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ManagedTenantPage(
    @EncodeDefault val nextCursor: String? = null,
    val tenants: List<ManagedTenant>,
)
