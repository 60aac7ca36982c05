package life.lifeos.core.webisland

import life.lifeos.core.network.Contour
import life.lifeos.core.observability.Logger
import kotlin.jvm.Volatile

/**
 * The logical listener-owner contract: ONE current owner for the web-island
 * listener slot, replaced ‚Äî never stacked.
 *
 * Plain Kotlin with no Android types, so it is testable on its own. The SPA's
 * session token request is handed back to the caller of [dispatch], not to the
 * handler.
 */
class WebIslandListeners(
    contour: Contour,
    logger: Logger,
) {
    private val inbox = WebIslandInbox(contour, logger)

    /**
     * Compared by identity in stopListening, so a distinct but equal owner object never matches.
     */
    private var owner: Any? = null

    /**
     * Only the handler is read by dispatch, so only it is marked volatile.
     */
    @Volatile private var handler: ((WebIslandFrame) -> Unit)? = null

    /**
     * Register [handler] for [owner]'s slot. A SECOND registration replaces the
     * first ‚Äî the N=1 logical listener: a re-entered screen rebinds the seam instead
     * of compounding duplicate controllers.
     */
    fun listen(owner: Any, handler: (WebIslandFrame) -> Unit) {
        this.owner = owner
        this.handler = handler
    }

    /**
     * Unregister `owner`'s handler, but ONLY if it is the current one: a screen that
     * re-entered has already replaced it, and its late teardown must not unbind the
     * live owner.
     */
    fun stopListening(owner: Any) {
        // Identity check. A stale owner's teardown is a no-op and leaves the live handler bound.
        if (this.owner !== owner) return
        clear()
    }

    /** Drop the handler unconditionally. */
    fun clear() {
        owner = null
        handler = null
    }

    /**
     * Deliver a raw bridge message through the origin-gated inbox and into the
     * current owner's handler.
     *
     * `sessionToken.request` NEVER reaches the handler: it is returned to the caller
     * instead. Every other accepted frame is relayed unchanged.
     *
     * @return the request when `message` WAS a `sessionToken.request`; null for any
     * frame relayed to the handler or any frame the inbox dropped.
     */
    fun dispatch(message: String?, origin: String): WebIslandFrame.SessionTokenRequest? {
        // A dropped frame and a relayed frame both return null, so the caller cannot tell them
        // apart.
        val frame = inbox.accept(message, origin) ?: return null
        // Checked before the handler, so a registered handler never receives the token request.
        if (frame is WebIslandFrame.SessionTokenRequest) {
            return frame
        }
        // With no handler registered, an accepted frame is discarded without any log.
        handler?.invoke(frame)
        return null
    }
}
