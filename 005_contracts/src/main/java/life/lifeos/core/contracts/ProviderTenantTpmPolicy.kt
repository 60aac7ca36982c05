/*
 * Holds one tenant's TPM policy: default, desired and maximum rates, migration flag, state and
 * revision, plus optional observed values and an error code.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ProviderTenantTpmPolicy(
    val defaultTpm: Double,
    val desiredTpm: Double,
    @EncodeDefault val errorCode: String? = null,
    val maximumTpm: Double,
    val migrationEnabled: Boolean,
    @EncodeDefault val minimumTpm: Long = 1L,
    @EncodeDefault val observedAt: String? = null,
    @EncodeDefault val observedRevision: String? = null,
    @EncodeDefault val observedTpm: Double? = null,
    val revision: String,
    val state: ProviderBudgetState,
    val tenantId: String,
)
