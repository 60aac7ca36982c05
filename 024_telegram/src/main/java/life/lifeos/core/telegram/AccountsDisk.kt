package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramAccountList

/** The account-list hooks a listing uses: a ticket source, the sink for a listed
 *  account list, the owner-only hook and the previously stored list. */
internal class AccountsDisk(
    val ticket: () -> Long?,
    val listed: suspend (TelegramAccountList, Long?) -> Unit,
    val ownerOnly: () -> Unit,
    /** The previously stored account list; absent, it yields null. */
    val stored: suspend () -> TelegramAccountList? = { null },
)
