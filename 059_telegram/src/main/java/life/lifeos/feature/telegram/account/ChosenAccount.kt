package life.lifeos.feature.telegram.account

import life.lifeos.core.telegram.TelegramAccountClient

/**
 * The account a Telegram screen acts as: its [id] (null for the only or earliest account) and the
 * [client] bound to it.
 */
class ChosenAccount(val id: String?, val client: TelegramAccountClient)
