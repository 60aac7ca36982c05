package life.lifeos.feature.onboarding

/**
 * Enabled state and actions for the transfer screen's skip and back presses.
 */
internal class TransferPress(
    val skipEnabled: Boolean,
    val backEnabled: Boolean,
    val skip: () -> Unit,
    val back: () -> Unit,
)
