package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramPinnedMessages
import life.lifeos.core.featurekit.telegram.WriteNotice
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.featurekit.telegram.commandNotice
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.telegramchat.logic.PinsOffer

/**
 * Закреплённые сообщения чата: читает [PinsSource], держит [PinsState],
 * закрепляет/открепляет сообщения и листает закреплённые.
 */
internal class ChatPins(
    private val source: PinsSource,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(PinsState())
    val state: StateFlow<PinsState> = mutable.asStateFlow()

    /** Плашка с ошибкой последней команды закрепления; null — ошибки нет. */
    private val mutableNotice = MutableStateFlow<WriteNotice?>(null)
    val notice: StateFlow<WriteNotice?> = mutableNotice.asStateFlow()

    /** Текущее чтение закрепов; не больше одного. */
    private var job: Job? = null

    /** Перечитывает закрепы; следующий вызов подменяет неотработавший. */
    fun refresh() {
        // refresh, follow and stop share one job, so a pending follow wait is cancelled here too.
        job?.cancel()
        job = scope.launch { load() }
    }

    /**
     * Читает закрепы один раз — как только лента дойдёт до состояния,
     * в котором их можно предложить ([PinsOffer.offered]).
     */
    fun follow(feed: Flow<TelegramMessageFeedState>) {
        job?.cancel()
        job = scope.launch {
            // Suspends until the feed offers pins; if the feed ends first, first throws and
            // nothing is read.
            feed.first(PinsOffer::offered)
            load()
        }
    }

    /** Отменяет ожидание ленты и чтение закрепов. */
    fun stop() {
        job?.cancel()
        job = null
    }

    /**
     * Переключает показ на следующее закреплённое сообщение (по кругу).
     *
     * @return id сообщения, показанного до переключения, или null, если показывать нечего.
     */
    fun advance(): Long? {
        val at = mutable.value
        val shown = at.shown ?: return null
        mutable.value = at.copy(
            shownId = at.messages[(at.index + 1) % at.messages.size].id,
        )
        return shown.id
    }

    /** Закрепляет/отцепляет [message] и перечитывает закрепы. */
    fun toggle(message: TelegramMessage) {
        // The direction is fixed from the pins known at tap time, before the command runs.
        val pin = !mutable.value.isPinned(message.id)
        scope.launch {
            val write = source.pin(message.id, pin) ?: TelegramWrite.Unanswered(null)
            val notice = localizer.commandNotice(write)
            mutableNotice.value = notice
            // Pins are re-read only after a successful command; a failure leaves the list and
            // shows the notice.
            if (notice == null) refresh()
        }
    }

    /** Гасит плашку. */
    fun dismissNotice() {
        mutableNotice.value = null
    }

    private suspend fun load() {
        val write = source.pinned() ?: TelegramWrite.Unanswered(null)
        // update applies the answer to the latest state, so a concurrent advance is not
        // overwritten.
        mutable.update { read(it, write) }
    }

    /** Собирает следующее состояние из [current] и ответа [write]. */
    private fun read(
        current: PinsState,
        write: TelegramWrite<TelegramCommandStatus>,
    ): PinsState {
        // On failure the previous messages stay and only the error is set.
        localizer.commandFailure(write)?.let { return current.copy(failure = it) }
        val answer = (write as TelegramWrite.Accepted).value.result
        val entity = answer as? TelegramPinnedMessages
            ?: return current.copy(failure = localizer.unexpectedAnswer())
        return current.copy(messages = entity.messages, failure = null)
    }
}
