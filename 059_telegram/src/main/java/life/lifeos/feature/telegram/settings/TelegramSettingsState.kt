package life.lifeos.feature.telegram.settings

/**
 * Whether a settings call is in flight and why the last one failed: everything the notification switch
 * and the agent-access toggle need beyond where they point.
 */
data class TelegramSettingsState(
    val busy: Boolean = false,
    val failure: String? = null,
)
