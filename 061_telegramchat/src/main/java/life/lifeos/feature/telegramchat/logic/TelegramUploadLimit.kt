package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountSummary

/**
 * Client policy for what may be *offered* as an upload, so the app greys out an action that
 * exceeds the account's ceiling instead of round-tripping to a refusal.
 */
object TelegramUploadLimit {
    /** The default single-request ceiling. */
    const val SINGLE_BYTES: Long = 16L * 1024 * 1024

    /** The byte ceiling for [account]'s check. [large] opts into the account's own ceiling. */
    fun bytes(account: TelegramAccountSummary?, large: Boolean): Long {
        // The account's own ceiling is considered only when the caller asks for a large upload.
        val own = account?.maxUploadBytes
        // The result is never below SINGLE_BYTES (16 MiB, 16,777,216 bytes): a missing or smaller
        // account ceiling falls back to it.
        return if (large && own != null && own > SINGLE_BYTES) own else SINGLE_BYTES
    }

    /** Does this byte ceiling route to a part-coordinated (large) upload? */
    fun bySession(bytes: Long): Boolean = bytes > SINGLE_BYTES

    /**
     * The account [accountId] selects, or null when it isn't listed. Without an [accountId], the
     * earliest-connected account is chosen.
     */
    fun accountOf(
        accounts: List<TelegramAccountSummary>,
        accountId: String?,
    ): TelegramAccountSummary? {
        // An unlisted id yields null; it never falls back to the earliest-connected account.
        if (accountId != null) return accounts.firstOrNull { it.accountId == accountId }
        // Only Connected accounts count, so an empty or fully disconnected list yields null.
        return accounts.filter { it.state == TelegramAccountState.Connected }.minByOrNull { it.connectedAt }
    }
}
