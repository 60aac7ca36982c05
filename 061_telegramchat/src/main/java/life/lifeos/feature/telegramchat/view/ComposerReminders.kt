package life.lifeos.feature.telegramchat.view

/**
 * The composer's reminder status (pending count + a failure), with its remind and open
 * actions.
 */
internal class ComposerReminders(
    val count: Int,
    val failure: String?,
    val remind: () -> Unit,
    val open: () -> Unit,
)
