package life.lifeos.feature.telegramchat.view

/**
 * What the pane's non-live states offer: retry and back.
 */
internal class ContextControls(
    val retry: () -> Unit,
    val back: () -> Unit,
)
