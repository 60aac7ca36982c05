package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.observability.Logger

/**
 * The one client-side toast surface: one message on screen at a time, the rest
 * waiting in a queue.
 *
 * Every producer — [show], [showAboveDock], [notice] — funnels into this queue. A
 * new message takes the screen unless the one shown holds it (it is pending,
 * carries an [Action], or outranks the new one by [Kind.weight]); then the new one
 * waits behind it and is drained **FIFO**. The queue is capped at [MAX_WAITING];
 * past it the oldest action-less message is dropped (the oldest of all when every
 * waiting message has an action). An action-less message whose text matches the
 * one on screen or an action-less one waiting is collapsed.
 *
 * A pending message (one with an `onClose`) bypasses the queue and takes the
 * screen at once.
 */
@Stable
class ToastCenter(private val logger: Logger? = null) {
    /**
     * The message on screen right now, or null when nothing is shown.
     */
    var current: Message? by mutableStateOf(null)
        /**
         * Only this class assigns it, so the queue rules below always hold for what is on screen.
         */
        private set

    /** Messages waiting their turn, oldest first. */
    private val queue = mutableStateListOf<Message>()

    /** Bounds a toast has to stay clear of; see [ToastDocks]. */
    internal val docks = ToastDocks()

    /**
     * The element focus returns to after an [Action] was performed, until [focusReturned] clears it.
     *
     * null in every other state.
     */
    var focusAfterAction: FocusRequester? by mutableStateOf(null)
        private set

    /**
     * This is the live state list, not a copy, so Compose readers see every queue change.
     */
    val waiting: List<Message>
        get() = queue

    /** Presents [text]. */
    fun show(text: String, kind: Kind = Kind.Info, action: Action? = null, icon: IconName? = null) =
        enqueue(Message(text, kind, action, icon = icon))

    /** Presents [text] as an informational message placed above the dock. */
    fun showAboveDock(text: String, icon: IconName? = null, millis: Int? = null) =
        enqueue(Message(text, Kind.Info, icon = icon, docked = true, millis = millis))

    /** An app remark that may tell the user something happened and offer them something about it. */
    fun notice(
        text: String,
        undo: Action?,
        millis: Int? = null,
        onClose: (() -> Unit)? = null,
    ): Message {
        // With no undo the notice becomes Error (weight 2). With an undo it has an action. Either
        // way it holds the screen against later messages.
        val message = Message(text, if (undo == null) Kind.Error else Kind.Info, undo, notice = true, millis = millis, onClose = onClose)
        // A pending notice skips the duplicate collapse and the MAX_WAITING cap.
        if (message.pending) presentPending(message) else enqueue(message)
        return message
    }

    /** Removes [message] from the screen or from the queue. */
    fun withdraw(message: Message) = expire(message)

    /**
     * Performs the current message's action, then starts the next message. If the
     * callback shows a replacement, that replacement is kept.
     */
    fun performAction() {
        val message = current
        val action = message?.action
        // Cleared before the callback runs, so a show() inside it finds nothing on screen and
        // takes the screen at once.
        current = null
        action?.perform()
        // A message shown by the callback stays in `current`; otherwise the queue advances.
        if (current == null) advance()
        // Set only after the next message has taken the screen; moving focus is left to the composable.
        focusAfterAction = action?.returnFocus
    }

    /** Clears [focusAfterAction] once focus has been moved. */
    internal fun focusReturned() { focusAfterAction = null }

    /** Closes the current message, advances the queue and then runs the closed message's `onClose`. */
    fun dismiss() { val closing = current; current = null; advance(); closing?.onClose?.invoke() }

    /** Removes [message] wherever it is; advances the queue if it was on screen. */
    internal fun expire(message: Message) { queue.removeAll { it === message }; if (current === message) { current = null; advance() } }

    private fun enqueue(message: Message) {
        if (message.action == null) {
            // Collapse an action-less duplicate: of the message on screen AND of
            // one in the waiting queue, irrespective of whether kinds match.
            if (current?.text == message.text) return
            // Only action-less waiting messages count as duplicates. A matching message with an
            // action does not collapse the new one.
            if (queue.any { it.action == null && it.text == message.text }) return
        }
        val shown = current
        // If the shown message does not hold, the new one replaces it and the old one is not
        // re-queued. For example, a Warning is replaced by an Error, and Info is replaced by
        // Success because equal weights do not hold.
        if (shown == null || !holds(shown, message)) {
            current = message
            return
        }
        queue.add(message)
        // Only the waiting messages count. With MAX_WAITING = 3, a fourth waiting message triggers
        // a drop.
        if (queue.size <= MAX_WAITING) return
        // indexOfFirst gives -1 when every waiting message has an action, and coerceAtLeast(0)
        // turns that into the oldest. The new message itself may be the one dropped.
        val drop = queue.indexOfFirst { it.action == null }.coerceAtLeast(0)
        // Logged before removal, so "waiting" reads MAX_WAITING + 1.
        logger?.warning("toast_dropped", mapOf("kind" to queue[drop].kind.name, "waiting" to queue.size.toString()))
        queue.removeAt(drop)
    }

    /** Whether [shown] keeps the screen against [next]: pending, carries an action, or outranks it. */
    private fun holds(shown: Message, next: Message): Boolean =
        shown.pending || shown.action != null || shown.kind.weight > next.kind.weight

    private fun presentPending(message: Message) {
        val shown = current
        // A held message goes back to the head so it returns after the pending one. This insert
        // skips the cap. An action-less Info or Success is discarded, and a pending message on
        // screen is re-queued at the head as well, so its onClose still runs when it is dismissed.
        if (shown != null && (shown.pending || shown.action != null || shown.kind.weight > 0)) queue.add(0, shown)
        current = message
    }

    /**
     * Gives null on an empty queue, which clears the screen.
     */
    private fun advance() { current = queue.removeFirstOrNull() }

    /**
     * Urgency, not "kind of reading."
     * A message on screen whose weight is higher than a new one's keeps the screen. It does **not**
     * order the queue — emission order does (see the class doc).
     */
    enum class Kind(val weight: Int) {
        /**
         * Info and Success share weight 0, so either replaces the other on screen.
         */
        Info(0),
        Success(0),
        Warning(1),
        Error(2),
        ;

        companion object {
            /** Success and failure are the only two outcomes. */
            fun outcome(failed: Boolean): Kind = if (failed) Error else Success
        }
    }

    /**
     * A null returnFocus leaves focusAfterAction null after performAction.
     */
    class Action(val title: String, val testId: String, val returnFocus: FocusRequester?, val perform: () -> Unit) {
        constructor(title: String, testId: String, perform: () -> Unit) : this(title, testId, null, perform)
    }

    /**
     * An identity, compared by reference, so a dismissed message and a fresh one with the same
     * text are never confused.
     */
    class Message(
        val text: String, val kind: Kind, val action: Action? = null,
        /** Set for messages created by [notice]. */
        val notice: Boolean = false, val icon: IconName? = null, val docked: Boolean = false, val millis: Int? = null,
        /** Run when the message is dismissed; its presence makes the message pending, which bypasses the queue. */
        val onClose: (() -> Unit)? = null,
    ) { val pending: Boolean get() = onClose != null; val lingers: Boolean get() = kind.weight > 0 || action != null }

    companion object { const val MAX_WAITING = 3 }
}
