package life.lifeos.feature.telegram.list

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.featurekit.telegram.ChatCommand
import life.lifeos.core.telegram.ChatActionChoice

/** Row callbacks: open the dialog, run a triggered action, and selection wiring. */
class RowHooks(
    val open: () -> Unit,
    val run: (TelegramDialog, ChatCommand, ChatActionChoice) -> Unit,
    /** Starts selecting this dialog; null by default. */
    val select: (() -> Unit)? = null,
    /** Whether this dialog is currently selected; null by default. */
    val checked: Boolean? = null,
)
