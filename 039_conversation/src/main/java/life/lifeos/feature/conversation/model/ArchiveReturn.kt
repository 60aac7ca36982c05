/*
 * Returns an archived room to view by asking the unhide port to unhide it by id, then either
 * reporting the failure and stopping, or confirming and reloading. Every effect goes through the
 * injected Ports, so the class keeps no state between calls.
 */
package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Return from the archive: unhide, confirm, refresh. A failed unhide is toasted
 * naming the room and logged; nothing is reloaded in that case.
 */
class ArchiveReturn(
    private val ports: Ports,
) {
    class Ports(
        val unhide: suspend (String) -> Unit,
        val reload: suspend () -> Unit,
        val toast: (String, Boolean) -> Unit,
        val localizer: () -> Localizer,
        val logger: Logger,
    )

    suspend fun restore(room: RoomInfo) {
        val localizer = ports.localizer()
        try {
            ports.unhide(room.id)
        } catch (error: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine is not toasted or logged as a
            // failed restore.
            if (error is CancellationException) throw error
            ports.toast(
                localizer.text(
                    StringKeys.messengerArchiveRestoreFailed,
                    mapOf("title" to room.title, "reason" to localizer.message(error)),
                ),
                true,
            )
            ports.logger.warning(
                "room_unhide_failed",
                mapOf("room" to room.id, "reason" to ApiError.wrap(error).logReason),
            )
            // Returning here skips both the success toast and the reload. The toast flag is true
            // on this path and false on success.
            return
        }
        ports.toast(localizer.text(StringKeys.messengerArchiveRestored), false)
        ports.reload()
    }
}
