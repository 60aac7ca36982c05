/*
 * Serializable pairing of an ExecutionSubagent list with one canInterrupt flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ExecutionSubagents(
    val canInterrupt: Boolean,
    val items: List<ExecutionSubagent>,
)
