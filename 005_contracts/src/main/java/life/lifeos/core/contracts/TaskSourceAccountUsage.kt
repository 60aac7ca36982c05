/*
 * Serializable record pairing a list of organization IDs with a personal flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TaskSourceAccountUsage(
    val organizationIds: List<String>,
    val personal: Boolean,
)
