/*
 * Builds the quiet card from a sound toggle bound to model::setSound, followed by the quiet-hours
 * row.
 */
package life.lifeos.feature.settings.application

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.push.PushPreferences
import life.lifeos.core.strings.StringKeys

@Composable
internal fun QuietSection(preferences: PushPreferences, editable: Boolean, model: NotificationsModel) {
    CardGroup(title = text(StringKeys.nativeNotificationsQuietTitle)) {
        ToggleRow(
            title = text(StringKeys.settingsNotificationsSound),
            checked = preferences.sound,
            onCheckedChange = model::setSound,
            testId = "settings-notification-sound",
            enabled = editable,
        )
        // QuietHoursRow receives the same preferences, editable flag and model, so it locks and
        // unlocks together with the sound toggle.
        QuietHoursRow(preferences, editable, model)
    }
}
