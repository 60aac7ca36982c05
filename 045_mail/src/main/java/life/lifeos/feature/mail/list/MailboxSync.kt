/*
 * Compares the list's folder account with the overview's current account and picks one of three
 * outcomes.
 */
package life.lifeos.feature.mail.list

import life.lifeos.core.contracts.MailAccount
import life.lifeos.feature.mail.overview.MailOverviewState

/**
 * 收件箱列表与当前账号的对齐结果。
 */
sealed interface MailboxSync {
    /** 列表已与当前账号一致，无为。 */
    data object Same : MailboxSync
    /** 列表指向的账号仍在账号集合中，直接展示。 */
    data class Show(val accountId: String) : MailboxSync
    /** 列表需对齐到当前账号。 */
    data class Mark(val accountId: String) : MailboxSync

    companion object {
        /** 无当前账号或已一致时为 Same；列表账号仍存在时为 Show；否则为 Mark。 */
        fun of(folder: String?, state: MailOverviewState): MailboxSync {
            // With no current account the result is Same, even when folder is set.
            val shown = state.account?.id ?: return Same
            return when {
                folder == shown -> Same
                // With current "a" and folder "b", the result is Show("b") if "b" is among
                // accounts, else Mark("a"); a null folder gives Mark.
                folder != null && state.accounts.any { it.id == folder } -> Show(folder)
                else -> Mark(shown)
            }
        }
    }
}
