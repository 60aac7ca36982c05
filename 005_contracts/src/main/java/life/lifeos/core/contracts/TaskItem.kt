/*
 * Holds one task's fields as an immutable value that kotlinx.serialization can encode and decode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Fields marked EncodeDefault are written even when left null; replyExpectation lacks the mark, so
 * when null it is left out unless the encoder turns on encodeDefaults.
 */
@Serializable
public data class TaskItem(
  val assignees: List<TaskFieldOption>,
  @EncodeDefault val dueDate: String? = null,
  val id: String,
  @EncodeDefault val key: String? = null,
  val labels: List<TaskFieldOption>,
  val nativeUrl: String,
  @EncodeDefault val priority: TaskFieldOption? = null,
  val replyExpectation: ReplyExpectation? = null,
  val status: TaskItemStatus,
  @EncodeDefault val timeboxId: String? = null,
  val title: String,
  @EncodeDefault val updatedAt: String? = null,
)
