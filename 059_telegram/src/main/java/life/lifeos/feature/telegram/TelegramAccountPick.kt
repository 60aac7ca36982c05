/*
 * Lets a TelegramAccountChoice be passed wherever a plain (String) -> Unit callback is expected.
 */
package life.lifeos.feature.telegram

import life.lifeos.feature.telegram.account.TelegramAccountChoice

/** Forwards a picked account to [TelegramAccountChoice.pick]. */
internal class TelegramAccountPick(private val receiver: TelegramAccountChoice) : (String) -> Unit {
    override fun invoke(account: String) = receiver.pick(account)
}
