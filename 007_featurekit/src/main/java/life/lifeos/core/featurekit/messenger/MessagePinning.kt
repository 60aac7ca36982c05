package life.lifeos.core.featurekit.messenger

import java.util.concurrent.CancellationException
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomPins
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/** Pinning a message, settled at the boundary: nothing is pinned optimistically, and a
 *  failed pin changes nothing locally. [available] only decides whether the affordance
 *  should be offered at all. View‑free. */
public class MessagePinning(
    private val send: suspend (roomId: String, messageId: String) -> RoomPins,
    private val logger: Logger,
) {
    /** Whether the pin affordance should be offered: only in group rooms, and only to a
     *  member who can manage the room. */
    public fun available(purpose: RoomInfoPurpose?, canManage: Boolean): Boolean =
        purpose == RoomInfoPurpose.Group && canManage

    /** Submit the pin; null on success, or the wrapped [ApiError] (logged here) for the
     *  caller to report. Cancellation is rethrown. */
    public suspend fun pin(roomId: String, messageId: String): ApiError? = try {
        // The returned pins are discarded, so nothing local changes here even on success.
        send(roomId, messageId)
        null
    } catch (ce: CancellationException) {
        // The cancellation catch must stay above the generic one, since the generic catch would
        // otherwise swallow cancellation and report it as a pin failure.
        throw ce
    } catch (e: Exception) {
        val api = ApiError.wrap(e)
        logger.warning(
            "message_pin_failed",
            mapOf("room" to roomId, "message" to messageId, "reason" to api.logReason),
        )
        // The error is returned rather than thrown, so the caller decides how to report it.
        api
    }
}
