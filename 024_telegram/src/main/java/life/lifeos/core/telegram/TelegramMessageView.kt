package life.lifeos.core.telegram

sealed interface TelegramMessageView {
    /** No dialog is loaded yet and no failure has been reported. */
    data object Opening : TelegramMessageView

    /**
     * Produced only while no dialog is loaded; a loaded dialog wins.
     */
    data class Failed(val failure: TelegramReadFailure) : TelegramMessageView

    data object Messages : TelegramMessageView
}
