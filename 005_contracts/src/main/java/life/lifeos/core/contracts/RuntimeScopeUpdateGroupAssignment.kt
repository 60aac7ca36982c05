/*
 * Serializable record that links a cell and scope pair to an update group.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeUpdateGroupAssignment(
    val cellId: String,
    val scopeId: String,
    val updateGroup: String,
)
