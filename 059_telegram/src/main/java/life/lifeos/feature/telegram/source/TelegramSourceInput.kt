package life.lifeos.feature.telegram.source

import life.lifeos.core.telegram.TelegramAccounts
import life.lifeos.core.telegram.TelegramOverview

/**
 * Everything [TelegramSourceStates.of] reads to build a Telegram source's
 * display state.
 */
class TelegramSourceInput(

    /** The overview of the current account. */
    val overview: TelegramOverview,

    /** The account probe, including every connected account. */
    val accounts: TelegramAccounts,

    /** The id of the current account, or null. */
    val current: String?,

    /**
     * Per-account overviews keyed by account id, used to find each account's
     * folders. An account without an overview here is listed with no folders.
     */
    val each: Map<String, TelegramOverview> = emptyMap(),
)
