package life.lifeos.core.telegram

import java.time.Instant

import life.lifeos.core.contracts.CreateTelegramInvite

/**
 * The creation form for an invite link (`create-telegram-invite` body). A join-request link
 * (`requestApproval`) takes **no** usage limit. [title] is a display label (blank → none). The
 * [usageLimit] range (1…99999) and the [title] length (up to 32) are checked here. Immutable;
 * mutate via [copy][life.lifeos.core.telegram.TelegramInviteForm.copy].
 */
data class TelegramInviteForm(
    val title: String = "",
    val expiresAt: Instant? = null,
    val usageLimit: Int? = null,
    val requestApproval: Boolean = false,
) {
    init {
        // A join-request link with any usage limit fails here, so requestApproval = true with
        // usageLimit = 5 throws.
        require(!requestApproval || usageLimit == null) { "заявка — без лимита" }
        require(usageLimit == null || usageLimit in 1..99999) { "лимит — 1…99999" }
        // Length is measured after trim, the same value request() sends, so surrounding spaces do
        // not count toward 32.
        require(title.trim().length <= 32) { "название — до 32" }
    }

    /** The server request — `title` rides only when non-blank; the flag only when `true`. */
    fun request(clientRequestId: String): CreateTelegramInvite = CreateTelegramInvite(
        clientRequestId = clientRequestId,
        expiresAt = expiresAt?.let { TelegramSendAt.of(it) },
        requestApproval = true.takeIf { requestApproval },
        title = title.trim().ifEmpty { null },
        usageLimit = usageLimit?.toDouble(),
    )
}
