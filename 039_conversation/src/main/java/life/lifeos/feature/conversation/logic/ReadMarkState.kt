package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.StreamPeerRead
import life.lifeos.core.sync.SequenceOrder

/**
 * Отметка прочтения, которую рисуют у своего сообщения.
 */
enum class ReadMarkState {
    /** Отправлено, но прочтение собеседника ещё не дошло до этого сообщения. */
    Sent,

    /** Прочтение собеседника дошло до этого сообщения. */
    Read;

    companion object {
        /**
         * null — для чужих сообщений, служебных событий и когда о прочтении ничего не известно.
         * Номера сравниваются через [SequenceOrder].
         */
        fun of(message: RoomMessage, peerRead: StreamPeerRead?): ReadMarkState? {
            if (!message.author.isSelf || message.serviceEvent != null || peerRead == null) return null
            // Скрытое прочтение никогда не показывается как «прочитано».
            if (peerRead.hidden) return Sent
            // Equal sequences count as Read. Sent only when the read-through point is strictly
            // before this message.
            return if (SequenceOrder.less(peerRead.throughSequence, message.sequence)) Sent else Read
        }
    }
}
