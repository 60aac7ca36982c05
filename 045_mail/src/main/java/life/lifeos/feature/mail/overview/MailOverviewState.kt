package life.lifeos.feature.mail.overview

import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.contracts.MailAccountState
import life.lifeos.core.contracts.MailLabel
import life.lifeos.core.network.ApiError

/**
 * The mail overview's state: the access, the mailboxes, the picked account,
 * unread counts per account, the labels shown and the last failure.
 */
data class MailOverviewState(
    val access: MailAccess = MailAccess.Unknown,
    val accounts: List<MailAccount> = emptyList(),
    val picked: String? = null,
    /** Unread counts by account id. */
    val unread: Map<String, Long> = emptyMap(),
    /** The labels of the shown account. */
    val labels: List<MailLabel> = emptyList(),
    val failure: ApiError? = null,
) {
    /** The shown account: the picked one, else the first connected, else the first at all. */
    val account: MailAccount?
        get() = accounts.firstOrNull { it.id == picked }
            ?: accounts.firstOrNull { it.state == MailAccountState.Connected }
            ?: accounts.firstOrNull()

    /** The unread total over all accounts, capped at [Int.MAX_VALUE]. */
    val unreadTotal: Int
        get() = unread.values.fold(0L) { total, count -> total + (count ?: 0L) }
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
}
