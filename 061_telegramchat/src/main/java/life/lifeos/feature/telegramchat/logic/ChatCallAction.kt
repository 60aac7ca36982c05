/*
 * Shows the call action only when it is offered, for a user dialog not marked saved.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPeerKind

object ChatCallAction {

    fun shown(dialog: TelegramDialog?, offered: Boolean): Boolean =
        offered && dialog != null && dialog.kind == TelegramPeerKind.User && dialog.saved != true
}
