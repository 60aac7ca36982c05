package life.lifeos.core.featurekit.telegramgroups

import life.lifeos.core.telegram.TelegramOverviewFeed

/** What the connect sheet is connecting, and with what. */
class ConnectTarget(
    val peer: String,
    val title: String,
    val botUsername: String,
    /** `null` when there is no single account to bind for. */
    val accountId: String? = null,
    /** The overview behind [peer]. */
    val overview: TelegramOverviewFeed? = null,
    /** The agent the bot was bound to, if known. */
    val agentId: String? = null,
)
