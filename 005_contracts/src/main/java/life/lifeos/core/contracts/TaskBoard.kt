/*
 * Describes a task board in its serialized form: each property is bound to a fixed wire key by
 * SerialName, and enum-like values, including each element of the modes and visibility lists, are
 * encoded through the serializer named at that type use.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires every key except visibility, because only visibility has a default; when that
 * key is absent it becomes null, not an empty list.
 */
@Serializable
data class TaskBoard(
    @SerialName("access")
    val access: @Serializable(TaskBoardAccessSerializer::class) TaskBoardAccess,
    @SerialName("capabilities")
    val capabilities: TaskBoardCapabilities,
    @SerialName("id")
    val id: String,
    @SerialName("instance")
    val instance: TaskSourceInstance,
    @SerialName("modes")
    val modes: List<@Serializable(TaskBoardModeSerializer::class) TaskBoardMode>,
    @SerialName("native")
    val native: TaskNativeRef,
    @SerialName("nativeUrl")
    val nativeUrl: String,
    @SerialName("parents")
    val parents: List<TaskBoardParent>,
    @SerialName("provider")
    val provider: @Serializable(TaskSourceProviderSerializer::class) TaskSourceProvider,
    @SerialName("scope")
    val scope: @Serializable(TaskSourceScopeSerializer::class) TaskSourceScope,
    @SerialName("timeboxKind")
    val timeboxKind: @Serializable(TaskTimeboxKindSerializer::class) TaskTimeboxKind,
    @SerialName("title")
    val title: String,
    @SerialName("visibility")
    val visibility: List<@Serializable(OrganizationRoleSerializer::class) OrganizationRole>? = null,
)
