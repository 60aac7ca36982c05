package life.lifeos.core.sync

import java.time.Instant

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

import life.lifeos.core.contracts.SendRoomMessage

/** Сообщение комнаты, ждущее отдачи. */
@Serializable
data class OutgoingMessage(
    val roomId: String,
    val request: SendRoomMessage,
    @Serializable(with = ReferenceDateSerializer::class) val createdAt: Instant,
    @EncodeDefault val state: State = State.Sending,
    /** Продиктовано ли голосом; `null` — пометки нет. */
    val voice: Boolean? = null,
) {
    /**
     * Identity comes from the request's client id, so copies of one message in different states
     * share it.
     */
    val id: String get() = request.clientRequestId

    /** Ждёт ли ещё отдачи: всё, кроме отказа сервера. */
    val waiting: Boolean get() = state !is State.Refused

    /**
     * Stored as a one-key JSON object, so only JSON formats can read or write this state.
     */
    @Serializable(with = OutgoingStateSerializer::class)
    sealed interface State {
        /** Отдаётся. */
        data object Sending : State

        /** Отдалось ли — неизвестно. */
        data object Uncertain : State

        /** Сервер ответил отказом с кодом [code]. */
        data class Refused(val code: String) : State

        /** Отдача застряла. */
        data object Stalled : State
    }
}
