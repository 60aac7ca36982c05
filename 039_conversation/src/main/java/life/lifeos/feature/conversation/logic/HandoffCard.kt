/*
 * Immutable value type with structural equality; status is free text, while state must be one
 * HandoffState.
 */
package life.lifeos.feature.conversation.logic

data class HandoffCard(
    val id: String,
    val roomId: String,
    val title: String,
    val status: String,
    val source: String,
    val state: HandoffState,
)
