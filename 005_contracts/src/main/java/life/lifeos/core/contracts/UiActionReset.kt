/*
 * A UiAction variant holding a list of target strings, serialized under the JSON key "targets".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiActionReset(@SerialName("targets") val targets: List<String>) : UiAction
