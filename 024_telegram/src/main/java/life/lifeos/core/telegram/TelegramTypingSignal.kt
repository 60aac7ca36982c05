package life.lifeos.core.telegram

import java.time.Duration
import java.time.Instant

import life.lifeos.core.contracts.SendTelegramTypingAction
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.HubWatchParts

/**
 * Сигнал «печатает…» для одного собеседника. Повтор того же действия
 * не уходит на сервер чаще раза в `PERIOD`.
 */
class TelegramTypingSignal(
    private val dialogs: TelegramDialogsApi,
    private val peer: TelegramPeer.Account,
    private val clock: TelegramClock,
    hints: HubWatchParts,
) {
    private val logger: Logger = hints.logger

    private var sentAt: Instant? = null
    private var sentAction: SendTelegramTypingAction? = null

    /** «печатает…» — не чаще раза в `PERIOD`. */
    suspend fun typing() = send(SendTelegramTypingAction.Typing, throttled = true)

    /** «записывает голос…» — с тем же ограничением частоты. */
    suspend fun voice() = send(SendTelegramTypingAction.Voice, throttled = true)

    /** Снимает сигнал, если он был отправлен. */
    suspend fun cancel() {
        // With nothing recorded since the last cancel, nothing is sent.
        if (sentAt == null) return
        // State is cleared first so the next typing() after a cancel is sent immediately.
        sentAt = null
        sentAction = null
        send(SendTelegramTypingAction.Cancel, throttled = false)
    }

    private suspend fun send(
        action: SendTelegramTypingAction,
        throttled: Boolean,
    ) {
        val now = clock.now()
        val last = sentAt
        // Only a repeat of the same action is dropped; switching from Typing to Voice goes out at
        // once. Calls at 0 s and 4 s send once; a call at 5 s sends again.
        if (throttled &&
            last != null &&
            sentAction == action &&
            Duration.between(last, now) < PERIOD
        ) {
            return
        }
        // Time and action are recorded before the request goes out, so a failed send still counts
        // toward the window. Cancel is unthrottled and never recorded.
        if (throttled) {
            sentAt = now
            sentAction = action
        }
        try {
            dialogs.typing(peer, action)
        } catch (error: ApiError) {
            // Печатание — вспомогательный сигнал и никогда не роняет поток.
            logger.warning(
                "telegram_typing_failed",
                mapOf("peer" to peer.key, "reason" to error.logReason),
            )
        }
    }

    companion object {
        /** Минимальный промежуток между повторами одного действия. */
        val PERIOD: Duration = Duration.ofSeconds(5)
    }
}
