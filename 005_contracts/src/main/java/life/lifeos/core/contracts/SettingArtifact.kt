/*
 * Holds a serializable record of a setting on a surface: its state, schema version, optional
 * applier, and optional previous and proposed key-to-JSON maps.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * schemaVersion, state and surface have no defaults, so decoding JSON that lacks them fails; the
 * other fields may be absent or null, and map values may be JSON null.
 */
@Serializable
data class SettingArtifact(
    @SerialName("appliedBy")
    @Serializable(with = SettingApplierSerializer::class)
    val appliedBy: SettingApplier? = null,
    @SerialName("previous")
    val previous: Map<String, JsonElement?>? = null,
    @SerialName("proposal")
    val proposal: Map<String, JsonElement?>? = null,
    @SerialName("schemaVersion")
    val schemaVersion: Long,
    @SerialName("state")
    @Serializable(with = SettingStateSerializer::class)
    val state: SettingState,
    @SerialName("surface")
    @Serializable(with = SettingSurfaceSerializer::class)
    val surface: SettingSurface,
)
