/*
 * Turns a selection of message ids into one of two actions. forward opens a route directly. ask
 * runs on the main scope: it finds the main room, starts an import into that room under the AI
 * consent, and opens the room only if the import's await returns true. The main room comes from
 * the cached room list first, and from the messenger only when the list has none.
 */
package life.lifeos.feature.telegramchat.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramToLifeosRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.telegram.TelegramImportRequest

/**
 * The conversation's two import actions: forwarding a selection into LifeOS, and
 * asking the main chat about it.
 */
class ChatImports(
    private val peer: String,
    private val accountId: String?,
    private val services: AppServices,
) {
    /** Opens the Telegram-to-LifeOS route for the selected messages. */
    fun forward(ids: List<Long>, presentation: RoutePresentation) {
        services.navigator?.open(TelegramToLifeosRoute(peer, ids, accountId), presentation)
    }

    /** Ask the main chat about the selection: import into main, then open it. */
    fun ask(ids: List<Long>) {
        services.mainScope.launch {
            // A null room or a null import ends the coroutine without any navigation.
            val room = mainRoom() ?: return@launch
            val import = services.telegramImports.start(
                request = TelegramImportRequest(
                    roomId = room,
                    peer = peer,
                    messageIds = ids,
                    accountId = accountId,
                ),
                consent = services.aiConsent,
            ) ?: return@launch
            // If the result is false, the user stays on the current screen.
            if (import.await()) {
                services.navigator?.open(ConversationRoute(room), RoutePresentation.Primary)
            }
        }
    }

    private suspend fun mainRoom(): String? {
        services.rooms.rooms.value
            .firstOrNull { it.purpose == RoomInfoPurpose.Main }
            ?.let { return it.id }
        return try {
            services.messenger.mainRoom().room.id
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val apiError = ApiError.wrap(error)
            // Errors that ApiError marks as cancellations get no log entry or toast, but still
            // return null.
            if (!apiError.isCancellation) {
                services.logger.warning(
                    "telegram_import_main_room_failed",
                    mapOf("reason" to apiError.logReason),
                )
                services.toasts.showFailure(apiError, services.localizer.message(apiError))
            }
            null
        }
    }
}
