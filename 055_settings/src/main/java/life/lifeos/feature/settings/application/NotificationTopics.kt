/*
 * Renders a card with one toggle row per NotificationCategory entry. Each row's checked state is
 * read from the passed preferences, and flips are sent to the model. When editable is false, every
 * row is disabled.
 */
package life.lifeos.feature.settings.application

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.PushCategoryPreferences
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun TopicsSection(
    categories: PushCategoryPreferences,
    editable: Boolean,
    model: NotificationsModel,
) {
    // Labels and optional hints are resolved before building the card; a category without a hint
    // gets a null subtitle.
    val rows = NotificationCategory.entries.map { category ->
        Triple(category, text(category.label), category.hint?.let { text(it) })
    }
    CardGroup(
        title = text(StringKeys.nativeNotificationsTopicsTitle),
    ) {
        // The checked value comes from the categories argument, so a row shows a change once the
        // caller passes updated preferences.
        rows.forEach { (category, label, hint) ->
            ToggleRow(
                title = label,
                checked = category.isOn(categories),
                onCheckedChange = { model.setCategory(category, it) },
                testId = "settings-notification-category-${category.key}",
                subtitle = hint,
                enabled = editable,
            )
        }
    }
}
