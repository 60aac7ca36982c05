/*
 * Serializable awake, sleeping and total figures as Doubles; total is not checked against the
 * other two.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopePowerCensus(
    val awake: Double,
    val sleeping: Double,
    val total: Double,
)
