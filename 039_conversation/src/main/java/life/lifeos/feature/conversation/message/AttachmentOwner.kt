package life.lifeos.feature.conversation.message

/**
 * The scope of a downloadable, per-message resource: which room it came
 * through, which message it belongs to, and whether that message is our own.
 */
class AttachmentOwner(val roomId: String, val messageId: String, val isOwn: Boolean)
