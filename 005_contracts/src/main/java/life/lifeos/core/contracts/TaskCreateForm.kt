package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Task creation form: field descriptors, the [nativeUrl], the selected [typeId] and the available [types].
 */
@Serializable
data class TaskCreateForm(
    @SerialName("fields")
    val fields: List<TaskFieldDescriptor>,
    @SerialName("nativeUrl")
    val nativeUrl: String,
    @SerialName("typeId")
    @EncodeDefault
    val typeId: String? = null,
    @SerialName("types")
    val types: List<TaskFieldOption>,
)
