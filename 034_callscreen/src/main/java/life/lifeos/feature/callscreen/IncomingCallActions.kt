/*
 * Callbacks for an incoming call: decline, or answer with or without video.
 */
package life.lifeos.feature.callscreen

class IncomingCallActions(
    val decline: () -> Unit,
    val answer: (video: Boolean) -> Unit,
)
