/*
 * Serializable data holder for a room id, its labels and rules, plus host lists by key that
 * default to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TurnSecretScope(
    val hosts: Map<String, List<String>>? = null,
    val labels: List<String>,
    val roomId: String,
    val rules: List<TurnSecretRule>
)
