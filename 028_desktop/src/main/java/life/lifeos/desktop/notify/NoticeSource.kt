package life.lifeos.desktop.notify

import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import life.lifeos.core.contracts.RoomEntry

/**
 * Источник данных для уведомлений: комнаты, фокус окна, текущий момент и формулировки.
 */
interface NoticeSource {

    /** Живой список чатов. */
    val rooms: StateFlow<List<RoomEntry>>

    /** Состояние фокуса окна. */
    fun focus(): WindowFocus

    /** Текущий момент. */
    fun now(): Instant

    /** Формулировки для типа комнаты. */
    fun wording(): RoomWording

    /** Кандидаты уведомлений из Telegram; по умолчанию поток с пустым списком. */
    val telegram: Flow<List<NoticeCandidate>> get() = flowOf(emptyList())
}
