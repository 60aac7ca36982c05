package life.lifeos.feature.conversation.model

/**
 * A focus-aimed message — a distinct instance per [FocusSlot.aim] call, so
 * [FocusSlot.consume] can tell a re-aim of the same message id apart from
 * an older, already-consumed aim (this class compares by identity, not by
 * [messageId]).
 */
class FocusTarget(val messageId: String)
