/*
 * Connects an ExpiryChoice to the design-system date-time picker. The stored Instant becomes a UTC
 * wall-clock LocalDateTime for the initial value, and the picked value is converted back at UTC
 * before it is passed to choice.pick.
 */
package life.lifeos.feature.administration.subscription

import androidx.compose.runtime.Composable
import java.time.ZoneOffset
import life.lifeos.core.designsystem.DateTimePickerSheet
import life.lifeos.core.designsystem.DateTimeRequest
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The expiry picker — [DateTimePickerSheet] from `core:designsystem`. The choice is
 * round-tripped through `ZoneOffset.UTC`, not the device's local zone.
 */
@Composable
internal fun ExpiryPickerSheet(
    choice: ExpiryChoice,
) {
    DateTimePickerSheet(
        request = DateTimeRequest(
            title = text(StringKeys.administrationSubscriptionExpiresAt),
            initial = choice.initial.atOffset(ZoneOffset.UTC).toLocalDateTime(),
            testId = "settings-subscription-expires",
        ),
        onPick = { choice.pick(it.toInstant(ZoneOffset.UTC)) },
        onDismiss = choice.dismiss,
    )
}
