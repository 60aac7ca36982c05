package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Task in an external board; [boardId] names the board the task lives in. */
@Serializable
public data class RepositoryTaskRefExternal(
  @SerialName("boardId") val boardId: String,
  @SerialName("itemId") val itemId: String,
) : RepositoryTaskRef
