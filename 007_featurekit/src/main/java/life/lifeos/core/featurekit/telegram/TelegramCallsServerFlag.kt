package life.lifeos.core.featurekit.telegram

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.featurekit.AppPreferences
import life.lifeos.core.observability.Logger

/**
 * Серверный рубильник Telegram-call.
 *
 * - на сбое чтения оставляет последнее известное значение;
 * - пишет в лог только при реальной смене снимка.
 */
class TelegramCallsServerFlag(
    private val server: TelegramCallsServer,
    private val preferences: AppPreferences,
    private val logger: Logger,
) {
    private val calls = MutableStateFlow<Boolean?>(null)
    private val video = MutableStateFlow(false)

    /** `null` до первого чтения: неизвестное — отдельный исход, не «выключено». */
    val state: StateFlow<Boolean?> = calls.asStateFlow()

    /** Серверный флаг видеозвонков; `false` до первого чтения. */
    val videoState: StateFlow<Boolean> = video.asStateFlow()

    /** Читает переключатели, если они ещё неизвестны. */
    suspend fun readIfUnknown() {
        // Reads again after forget(), since forget() resets this to null.
        if (calls.value == null) apply(server.readSwitches())
    }

    /** Следит за переключателями на сервере. */
    suspend fun follow() {
        // Suspends for as long as the flow emits. Null emissions keep the previous values.
        server.watchSwitches().collect { apply(it) }
    }

    /** Сбрасывает выученное состояние и сохранённые значения. */
    fun forget() {
        // Reset to null, not false, so the state reads as unknown again.
        calls.value = null
        video.value = false
        preferences.rememberTelegramCallsServer(null)
        preferences.rememberTelegramVideoCallsServer(null)
    }

    private fun apply(value: TelegramCallsSwitches?) {
        // A failed read leaves the flows and the saved preferences untouched.
        if (value == null) {
            logger.warning(
                "telegram_calls_server_flag_unread",
                mapOf("kept" to (calls.value?.toString() ?: "none")),
            )
            return
        }
        // The first successful read always logs, because null never equals a boolean.
        if (calls.value != value.calls || video.value != value.video) {
            logger.info(
                "telegram_calls_server_flag",
                mapOf(
                    "enabled" to value.calls.toString(),
                    "video" to value.video.toString(),
                ),
            )
        }
        // State and preferences are written on every successful read, even when nothing changed.
        calls.value = value.calls
        video.value = value.video
        preferences.rememberTelegramCallsServer(value.calls)
        preferences.rememberTelegramVideoCallsServer(value.video)
    }
}
