/*
 * Declares push signal kinds as a sealed type, with the call-ended case and a matching string
 * constant.
 */
package life.lifeos.core.push

sealed interface PushSignal {
    data class TelegramCallEnded(
        val peerKey: String,
        val accountId: String,
        val callId: String,
    ) : PushSignal

    companion object {
        const val TELEGRAM_CALL_ENDED = "telegram-call-ended"
    }
}
