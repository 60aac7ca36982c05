package life.lifeos.feature.conversation.composer

/**
 * What the shell may dispatch for a given draft state. [canSend] is the
 * send-button gate; [empty] is true when the draft has no text.
 */
class Payload(val canSend: Boolean, val empty: Boolean)
