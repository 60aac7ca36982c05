package life.lifeos.feature.telegram.settings

import life.lifeos.core.contracts.TelegramAccountIdentity
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.designsystem.AvatarContent

/**
 * One account's section of the settings screen: identity, the per-account push
 * toggle, and that account's Disconnect.
 *
 * @property title the section's header text.
 * @property status this account's own [TelegramAccountStatus], or null.
 * @property failed the status read failed for this account.
 * @property offersDisconnect whether the section shows Disconnect; true by default.
 */
class AccountBlockView(
    val title: String,
    val status: TelegramAccountStatus?,
    val failed: Boolean,
    val busy: Boolean,
    val failure: String?,
    val avatar: (TelegramAccountIdentity) -> AvatarContent,
    val offersDisconnect: Boolean = true,
)
