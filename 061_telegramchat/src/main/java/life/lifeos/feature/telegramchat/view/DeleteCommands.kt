package life.lifeos.feature.telegramchat.view

/**
 * The delete dialog's commands: confirm, cancel and the "delete for everyone" toggle.
 */
internal class DeleteCommands(
    val confirm: () -> Unit,
    val cancel: () -> Unit,
    val everyone: (Boolean) -> Unit,
)
