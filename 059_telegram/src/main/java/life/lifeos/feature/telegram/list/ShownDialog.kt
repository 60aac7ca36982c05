package life.lifeos.feature.telegram.list

import androidx.compose.runtime.Immutable
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.AvatarContent

/** A feed dialog paired with its avatar. */
@Immutable
data class ShownDialog(
    val dialog: TelegramDialog,
    val avatar: AvatarContent,
    val selected: Boolean,
    /** Selection state of this row in selection mode; null by default. */
    val checked: Boolean? = null,
)
