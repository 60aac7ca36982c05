package life.lifeos.feature.telegram.onboarding

/**
 * What the card can do: ask for a phone number, or open the configuration.
 */
internal class TelegramCardActions(
    val onPhone: () -> Unit,
    val onConfigure: () -> Unit,
)
