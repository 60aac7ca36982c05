/*
 * Serializable gate state with a required revision; enabledAt and enabledByUserId are still
 * written as null when left at their defaults.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ProviderTpmMigrationGate(
    val enabled: Boolean,
    @EncodeDefault val enabledAt: String? = null,
    @EncodeDefault val enabledByUserId: String? = null,
    val revision: String,
)
