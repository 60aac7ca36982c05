package life.lifeos.core.featurekit.groupcalls

import life.lifeos.core.calls.CallCenter
import life.lifeos.core.telegramcalls.TelegramCallCenter
import life.lifeos.core.telegramcalls.TelegramCallSession

/**
 * Expands and ends the session's calls: one-to-one, group and Telegram.
 */
class SessionCalls(
    private val oneToOne: CallCenter,
    private val group: GroupCalls,
    private val telegram: TelegramCallCenter,
) {
    /**
     * Telegram calls are not expanded here, only one-to-one and group.
     */
    fun expand() {
        oneToOne.expand()
        group.center.expand()
    }

    suspend fun end() {
        // Hang up and dismiss every kind of call in turn: one-to-one, group, then Telegram.
        oneToOne.hangUp()
        // Deliveries are settled after hanging up and before dismissing the one-to-one call.
        oneToOne.settleDeliveries()
        oneToOne.dismiss()
        group.endSession()
        // With no Telegram session this hangup is skipped, but dismiss still runs.
        telegram.session.value?.hangup()
        telegram.dismiss()
    }
}
