/*
 * Serializable argument with an optional state name and raw JSON value, both null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class UiLiveArg(
    val state: String? = null,
    val value: JsonElement? = null,
)
