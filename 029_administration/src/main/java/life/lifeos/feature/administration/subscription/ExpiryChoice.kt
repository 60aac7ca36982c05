package life.lifeos.feature.administration.subscription

import java.time.Instant

/**
 * An open choice of expiry date.
 *
 * @param initial The date to open on.
 * @param pick Called with the chosen date.
 * @param dismiss Called when the choice is abandoned.
 */
class ExpiryChoice(
    val initial: Instant,
    val pick: (Instant) -> Unit,
    val dismiss: () -> Unit,
)
