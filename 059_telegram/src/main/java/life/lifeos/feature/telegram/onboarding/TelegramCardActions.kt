package life.lifeos.feature.telegram.onboarding

/**
 * What the card can do: ask for a phone number, or open the configuration.
 */
class TelegramCardActions(
    val onPhone: () -> Unit,
    val onConfigure: () -> Unit,
)
