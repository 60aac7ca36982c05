package life.lifeos.feature.telegramadmin.logic

import java.time.Instant

import life.lifeos.core.telegram.TelegramInviteForm

/** The draft of a new invite link. */
data class InviteDraft(
    val title: String = "",
    val expiry: InviteExpiry = InviteExpiry.Never,
    /** `null` is unlimited. */
    val usageLimit: Int? = null,
    val requestApproval: Boolean = false,
) {
    /** Takes a new title, cut to 32 characters. */
    fun title(text: String): InviteDraft = copy(title = text.take(32))

    /** The form it becomes, with the expiry counted from [now]. */
    fun form(now: Instant): TelegramInviteForm = TelegramInviteForm(
        title = title,
        expiresAt = expiry.length?.let(now::plus),
        // The usage limit is dropped when join requests need approval.
        usageLimit = usageLimit.takeIf { !requestApproval },
        requestApproval = requestApproval,
    )

    /**
     * The no-limit choice comes first; any cap picked here is still dropped by form when approval
     * is on.
     */
    companion object {
        /** The caps offered, `null` meaning no limit. */
        val usageChoices: List<Int?> = listOf(null, 1, 10, 50, 100)
    }
}
