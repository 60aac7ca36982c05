/*
 * Fixed set of four states a HandoffCard's state field can hold.
 */
package life.lifeos.feature.conversation.logic

enum class HandoffState {
    Running,
    Queued,
    Done,
    Error,
}
