package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A decision on a setting artifact at the shown revision, with the device's previous values. */
@Serializable
data class SettingChoiceRequest(
    val clientRequestId: String,
    val choice: SettingChoice,
    val revision: String,
    val previous: Map<String, JsonElement>? = null,
)
