/*
 * Renders the studio launch form's model picker as a list row that opens a dropdown menu. The row
 * shows the effective model, and tapping it opens the menu listing the models. Picking one calls
 * form.setModel and closes the menu. Whether the menu is open is remembered state local to this
 * composition. Unavailable models appear as disabled entries with a localized note when a string
 * for their reason exists.
 */
package life.lifeos.feature.studio.ui.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.MediaModelOption
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.LaunchForm

/** The chooser dropdown for the studio's media model. */
@Composable
internal fun ModelField(form: LaunchForm, state: LaunchForm.State) {
    val models = form.models
    // With no models at all the field renders nothing, not even the row.
    if (models.isEmpty()) return
    val localizer = LocalLocalizer.current
    val selectable = models.filter { it.available }
    // Falls back to the first available model when the draft's model is missing or unavailable;
    // for example, a draft of "b" with available models [a, c] shows a. If none are available,
    // selected is null and the row shows an empty value.
    val selected = selectable.firstOrNull { it.id == state.draft.model } ?: selectable.firstOrNull()
    var menuOpen by remember { mutableStateOf(false) }
    Box {
        Column(Modifier.fillMaxWidth().surface()) {
            // A null click handler while the form is busy keeps the menu from opening.
            ListRow(
                title = text(StringKeys.studioFormModel),
                testId = "studio-form-model",
                trailing = RowTrailing.Value(selected?.title.orEmpty(), chevron = true),
                onClick = if (state.busy) null else {
                    { menuOpen = true }
                },
            )
        }
        ActionMenu(expanded = menuOpen, onDismiss = { menuOpen = false }) {
            // Lists every model, not only the selectable ones, so unavailable entries still
            // appear, just disabled.
            models.forEach { model ->
                MenuItem(
                    text = MenuItemText(
                        title = model.title,
                        note = localizer.unavailableReason(model),
                    ),
                    testId = "studio-form-model-${model.id}",
                    state = if (model.available) MenuItemState.Enabled else MenuItemState.Disabled,
                    trailing = MenuItemTrailing.Check(checked = model.id == selected?.id),
                    onClick = {
                        form.setModel(model.id)
                        menuOpen = false
                    },
                )
            }
        }
    }
}

private fun Localizer.unavailableReason(model: MediaModelOption): String? {
    val reason = model.unavailableReason ?: return null
    // Reasons with no matching localized key yield no note instead of raw key text.
    val key = StringKey("studio.form.modelReason.${reason.raw}")
    return if (contains(key)) text(key) else null
}
