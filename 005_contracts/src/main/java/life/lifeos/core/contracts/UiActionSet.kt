/*
 * Serializable UiAction pairing a target string with an arbitrary JSON value, under the keys
 * target and value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class UiActionSet(
    @SerialName("target")
    val target: String,
    @SerialName("value")
    val value: JsonElement,
) : UiAction
