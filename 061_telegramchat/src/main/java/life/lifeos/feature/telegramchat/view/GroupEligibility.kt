package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramDialogSource
import life.lifeos.core.contracts.TelegramPeerKind

/** Group-kind eligibility: group or supergroup chats whose source is `Account`. */
internal object GroupEligibility {
    /**
     * Both conditions must hold, so a group or supergroup from any source other than Account is
     * ineligible.
     */
    fun of(dialog: TelegramDialog): Boolean =
        dialog.source == TelegramDialogSource.Account &&
            (dialog.kind == TelegramPeerKind.Group || dialog.kind == TelegramPeerKind.Supergroup)
}
