package life.lifeos.feature.telegramchat.view

/**
 * What the composer controls do: update the text, send, and cancel the current context.
 */
class ComposerCommands(
    val updateText: (String) -> Unit,
    val send: () -> Unit,
    val cancelContext: () -> Unit,
)
