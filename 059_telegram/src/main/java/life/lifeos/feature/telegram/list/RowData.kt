package life.lifeos.feature.telegram.list

import androidx.compose.runtime.Immutable
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.telegram.TelegramRowLine

/**
 * Derived per-row display data: the dialog, its line and avatar, plus the
 * online, selection and mute flags, all compared by value.
 */
@Immutable
data class RowData(
    val dialog: TelegramDialog,
    val line: TelegramRowLine,
    val avatar: AvatarContent,
    val online: Boolean,
    val selected: Boolean,
    val muted: Boolean,
)
