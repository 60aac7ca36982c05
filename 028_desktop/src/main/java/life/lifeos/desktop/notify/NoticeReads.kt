package life.lifeos.desktop.notify

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import life.lifeos.core.contracts.MarkRoomRead
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger

/**
 * Отметка «прочитано» по клику на системное уведомление. Берёт id последнего сообщения
 * чата из списка комнат, отмечает его прочитанным через сервис мессенджера, затем —
 * в списке комнат.
 */
class NoticeReads(
    private val services: () -> AppServices,
    private val scope: CoroutineScope,
    private val logger: Logger,
) {

    /** Отмечает чат [roomId] прочитанным в фоне; ошибка отправки только пишется в лог. */
    fun markRead(roomId: String) {
        scope.launch {
            val app = services()
            // This reads the current room snapshot. A chat absent from it or without a last
            // message is only logged.
            val messageId = app.rooms.rooms.value.firstOrNull { it.id == roomId }
                ?.lastMessage?.id
            if (messageId == null) {
                logger.warning("notification_read_failed", mapOf("reason" to "no_last_message"))
                return@launch
            }
            try {
                app.messenger.markRead(roomId, MarkRoomRead(messageId))
                // The local list is updated only after the messenger call succeeds, so a failed
                // send leaves the chat unread.
                app.rooms.markRead(roomId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.warning(
                    "notification_read_failed",
                    mapOf("reason" to (e::class.simpleName ?: "")),
                )
            }
        }
    }
}
