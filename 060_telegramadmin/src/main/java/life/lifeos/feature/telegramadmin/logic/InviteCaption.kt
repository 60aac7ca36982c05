/*
 * Builds the display name and the one-line caption for an invite link. `of` gathers localized
 * fragments in a fixed order: usage (with its cap if set), expiry, approval, then pending
 * requests. It joins them with a middle dot, and `expiry` supplies the expiry fragment or nothing.
 * All texts come from the given TimeFormat's localizer, and `now` decides whether the link reads
 * as expired.
 */
package life.lifeos.feature.telegramadmin.logic

import java.time.Instant

import life.lifeos.core.contracts.TelegramInviteLink
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys

object InviteCaption {
    /**
     * The name an invite is shown under: its title, or the link without its
     * scheme when the title is blank.
     */
    fun title(invite: TelegramInviteLink): String =
        invite.title?.takeIf { it.isNotBlank() } ?: invite.link.removePrefix("https://")

    /** Usage, expiry, approval and pending requests, joined by a middle dot. */
    fun of(
        invite: TelegramInviteLink,
        format: TimeFormat,
        now: Instant,
    ): String {
        val localizer = format.localizer
        val parts = mutableListOf<String>()

        val used = invite.usage.toInt()
        // With no cap only the count shows; 3 uses of a 10-use cap passes count 3 and limit 10.
        parts += when (val limit = invite.usageLimit?.toInt()) {
            null -> localizer.text(StringKeys.telegramInvitesUsage, mapOf("count" to used))
            else -> localizer.text(StringKeys.telegramInvitesUsageLimit, mapOf("count" to used, "limit" to limit))
        }

        // A null expiry fragment adds nothing, so no empty slot appears between dots.
        expiry(invite, format, now)?.let(parts::add)

        if (invite.requestApproval) {
            parts += localizer.text(StringKeys.telegramInvitesApproval)
        }

        val pending = invite.pendingRequests.toInt()
        // Zero pending requests add no fragment.
        if (pending > 0) {
            parts += localizer.text(StringKeys.telegramInvitesPending, mapOf("count" to pending))
        }

        return parts.joinToString(" · ")
    }

    /** A revoked link shows no expiry. */
    private fun expiry(
        invite: TelegramInviteLink,
        format: TimeFormat,
        now: Instant,
    ): String? {
        if (invite.revoked) return null
        // A missing expiry date also yields no fragment.
        val at = invite.expiresAt?.let(ServerDate::parse) ?: return null
        // An expiry exactly equal to now is not after it, so it reads as expired.
        return if (at.isAfter(now)) {
            format.localizer.text(StringKeys.telegramInvitesExpires, mapOf("date" to format.numericDate(at)))
        } else {
            format.localizer.text(StringKeys.telegramInvitesExpired)
        }
    }
}
