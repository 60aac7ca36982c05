/*
 * Serializable record tying one task item to its container, source instance and provider, with an
 * optional board id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes boardId even when null, and provider uses its own serializer.
 */
@Serializable
data class TaskAssignedItem(
    @EncodeDefault val boardId: String? = null,
    val container: TaskBoardParent,
    val instance: TaskSourceInstance,
    val item: TaskItem,
    @Serializable(with = TaskSourceProviderSerializer::class)
    val provider: TaskSourceProvider,
)
