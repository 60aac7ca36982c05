/*
 * Serializable record of six Double figures, five named states plus a total, with no arithmetic or
 * validation of its own.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeUpdateGroupViewBoxes(
    val converged: Double,
    val held: Double,
    val inFlight: Double,
    val inactive: Double,
    val outOfWindow: Double,
    val total: Double,
)
