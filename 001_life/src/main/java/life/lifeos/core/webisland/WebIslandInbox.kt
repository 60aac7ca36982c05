package life.lifeos.core.webisland

import life.lifeos.core.network.Contour
import life.lifeos.core.observability.Logger

/**
 * Receives the web island's bridge frames.
 * Pure transport from "SPA posted a message" to "the shell knows whether to act":
 * it accepts a frame only from a CONTOUR origin, parses it to the closed
 * [WebIslandFrame], and delegates to nothing ‚Äî behavior stays downstream.
 */
class WebIslandInbox(
    private val contour: Contour,
    private val logger: Logger,
) {
    /**
     * Gate the origin, parse the frame. Returns the typed frame, or null when the
     * message must not be acted on. An unknown kind is dropped + logged by its kind
     * only ‚Äî never the body. A FOREIGN origin is dropped and logged WITHOUT the
     * frame's content (never parsed).
     */
    fun accept(message: String?, origin: String): WebIslandFrame? {
        // An origin that does not parse yields null, then false, so it is treated as foreign.
        val fromContour = WebNavigationPolicy
            .parse(origin)
            ?.let(contour::isContourURL)
            ?: false
        if (!fromContour) {
            // Only the event name is logged, with neither the origin nor the message.
            logger.warning("web_island_frame_foreign_origin")
            return null
        }

        // A null message takes the same drop-and-log path as an undecodable one.
        val frame = message?.let(WebIslandFrame::parse) ?: WebIslandFrame.Unknown("malformed")
        if (frame is WebIslandFrame.Unknown) {
            // Bound the attacker-controlled kind before it reaches the logger sink.
            logger.warning(
                "web_island_frame_unknown",
                mapOf("kind" to frame.kind.take(maxKindLength)),
            )
            return null
        }
        return frame
    }

    private companion object {
        /**
         * Caps the logged kind. A 200-character kind is logged as its first 64 characters.
         */
        const val maxKindLength = 64
    }
}
