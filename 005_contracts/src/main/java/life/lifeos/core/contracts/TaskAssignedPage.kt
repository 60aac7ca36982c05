/*
 * Serializable page of assigned task items with a completion flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes nextCursor even when it is null.
 */
@Serializable
data class TaskAssignedPage(
    val complete: Boolean,
    val items: List<TaskAssignedItem>,
    @EncodeDefault val nextCursor: String? = null,
)
