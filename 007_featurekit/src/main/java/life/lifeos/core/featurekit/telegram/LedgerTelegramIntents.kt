/*
 * Adapts the shared intent ledger to Telegram intents: key and settle each pass the intent's shape
 * under a scope built from its action.
 */
package life.lifeos.core.featurekit.telegram

import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.telegram.TelegramIntent
import life.lifeos.core.telegram.TelegramIntents

/**
 * The Telegram intents on the shared ledger, scoped `telegram.<action>`.
 */
class LedgerTelegramIntents(private val ledger: IntentLedger) : TelegramIntents {
    override fun key(intent: TelegramIntent): String = ledger.key(scope(intent), intent.shape)
    override fun settle(intent: TelegramIntent) = ledger.settle(scope(intent), intent.shape)

    /**
     * The action is rendered into the scope string, so an action printing as "pin" gives
     * "telegram.pin".
     */
    private fun scope(intent: TelegramIntent): String = "telegram.${intent.action}"
}
