package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * An editable-field descriptor. Carries the static shape of an editable field
 * ([kind] + [options]) and its current [value].
 */
@Serializable
public data class TaskFieldDescriptor(
    @SerialName("editable")
    val editable: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    val kind: TaskFieldKind,
    @SerialName("options")
    val options: TaskFieldDescriptorOptions,
    @SerialName("required")
    val required: Boolean,
    @SerialName("title")
    val title: String,
    /** Current field value, decoded as the raw [JsonElement]. */
    @SerialName("value")
    val value: JsonElement? = null,
    /** Selectable options for the field; absent when the field offers none. */
    @SerialName("values")
    val values: List<TaskFieldOption>? = null,
)
