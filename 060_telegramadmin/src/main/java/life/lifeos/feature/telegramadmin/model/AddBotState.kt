package life.lifeos.feature.telegramadmin.model

/**
 * The defaults are the fresh state that start() restores.
 */
data class AddBotState(
    val name: String = "",
    /** A failure the model names here so the screen can say it in place. */
    val failure: String? = null,
    val busy: Boolean = false,
)
