package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Per-setting view of an artifact.
 */
@Serializable data class SettingArtifactView(
    @SerialName("appliedBy")
    val appliedBy: SettingApplier? = null,
    @SerialName("changedSince")
    val changedSince: Boolean? = null,
    @SerialName("mine")
    val mine: Boolean? = null,
    @SerialName("previous")
    val previous: Map<String, JsonElement?>? = null,
    @SerialName("proposal")
    val proposal: Map<String, JsonElement?>? = null,
    @SerialName("revision")
    val revision: String,
    @SerialName("schemaVersion")
    val schemaVersion: Long,
    @SerialName("state")
    val state: SettingState,
    @SerialName("surface")
    val surface: SettingSurface,
)
