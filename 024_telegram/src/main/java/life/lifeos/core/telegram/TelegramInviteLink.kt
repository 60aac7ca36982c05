package life.lifeos.core.telegram

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Extracts the invite hash from a pasted `t.me` / joinchat / `tg://` link; null means it is not
 * an invite. Pure.
 */
object TelegramInviteLink {

    private const val LINK_LIMIT = 256

    /**
     * Group 1 is the hash: 1–64 letters, digits, `_` or `-`, with one optional trailing slash. A
     * bare `+hash` matches, but a query or extra path segment does not.
     */
    private val INVITE = Regex(
        "^(?:(?:https?://)?(?:www\\.)?t(?:elegram)?\\.(?:me|dog)/(?:\\+|joinchat/)|tg://join\\?invite=|\\+)([A-Za-z0-9_-]{1,64})/?$",
        RegexOption.IGNORE_CASE,
    )

    /** The hash of an invite link, or null when the input is not an invite. */
    fun hashOf(link: String): String? {
        // Input longer than 256 characters after trimming gives null before the regex runs.
        val trimmed = link.trim().takeIf { it.length <= LINK_LIMIT } ?: return null
        return INVITE.matchEntire(trimmed)?.groupValues?.get(1)
    }

    /** True when the input parses as a `t.me` / joinchat / `tg://` / `+hash` invite link. */
    fun isInvite(link: String): Boolean = hashOf(link) != null
}
