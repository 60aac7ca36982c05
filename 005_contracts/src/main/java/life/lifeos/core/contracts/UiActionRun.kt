/*
 * A UiAction variant naming a single target string, serialized under the JSON key "target".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiActionRun(@SerialName("target") val target: String) : UiAction
