/*
 * Serializable pairing of a revision string with a map from string keys to arbitrary JSON values.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable data class ScopePlatformConfigViewOverride(
    val fragment: Map<String, JsonElement>,
    val revision: String
)
