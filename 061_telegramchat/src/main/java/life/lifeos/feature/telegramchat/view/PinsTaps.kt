package life.lifeos.feature.telegramchat.view

/**
 * The bar's taps: [open] is the body tap; [retry] retries a failed load.
 */
internal class PinsTaps(
    val open: () -> Unit,
    val retry: () -> Unit,
)
