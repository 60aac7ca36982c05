package life.lifeos.core.featurekit.drag

/** Seen from inside one row: the chat it carries when lifted, and the
 * callbacks for a hold and for a menu request. */
class ChatDragActions(
    val chat: () -> HeldChat,
    val onHold: () -> Unit,
    val onMenu: () -> Unit,
)
