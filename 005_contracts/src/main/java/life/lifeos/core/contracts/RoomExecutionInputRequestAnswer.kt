/*
 * Carries one answer to an input request; each field defaults to null, so any of them may be left
 * out.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomExecutionInputRequestAnswer(
    val answers: List<String>? = null,
    val choice: ExecutionInputChoice? = null,
    val declined: Boolean? = null,
    val done: Boolean? = null,
    val text: String? = null,
)
