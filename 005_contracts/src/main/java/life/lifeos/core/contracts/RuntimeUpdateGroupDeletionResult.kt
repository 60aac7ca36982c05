package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of deleting an update group. [transferredTo] names the group that
 * received the moved assignments, if any.
 */
@Serializable
public data class RuntimeUpdateGroupDeletionResult(
  @SerialName("cellId") val cellId: String,
  @SerialName("deletedGroup") val deletedGroup: String,
  @SerialName("deletedRevision") val deletedRevision: String,
  @SerialName("movedCount") val movedCount: Double,
  @EncodeDefault @SerialName("transferredTo") val transferredTo: String? = null,
)
