/*
 * Renders a single display-only payment-methods row marked as "soon" inside a card group, with
 * title and note from string keys.
 */
package life.lifeos.feature.settings.billing

import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * "Payment methods coming soon" placeholder. Display-only — the row's click
 * handler does nothing.
 */
@Composable
fun PaymentSoon() {
    CardGroup {
        // The test id is a fixed literal, so every instance of this composable emits the same tag.
        MenuItem(
            text = MenuItemText(
                title = text(StringKeys.nativeSettingsPaymentSoonTitle),
                note = text(StringKeys.nativeSettingsPaymentSoonNote),
            ),
            testId = "settings-payment-soon",
            onClick = {},
            state = MenuItemState.Soon,
        )
    }
}
