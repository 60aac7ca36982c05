/*
 * Serializable JSON record for one agent registry entry, pointing to its settings path.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * EncodeDefault keeps card, level and section in output even when defaults are skipped;
 * settingsPath has no default, so it must be present.
 */
@Serializable
data class AgentRegistryEntry(
    @EncodeDefault val card: Boolean = false,
    @EncodeDefault val level: String = "catalog",
    val oauth: JsonElement? = null,
    @EncodeDefault val section: String = "agents",
    val settingsPath: String,
)
