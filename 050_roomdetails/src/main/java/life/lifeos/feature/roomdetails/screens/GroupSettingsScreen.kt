/*
 * Builds the group settings form, where a room's photo, title and description are edited and
 * saved. GroupSettingsScreen gets or creates a GroupSettingsModel tied to the route and hands it
 * to GroupSettingsForm. The form reads the model's state flow for the draft, saving flag and
 * failure, and sends edits back through the model's update methods. Saving runs the model's
 * suspend save in a coroutine and goes back only when it succeeds. Localizer.describe turns each
 * SettingsFailure into the text shown under the fields.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.GroupSettingsModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.model.SettingsFailure
import life.lifeos.feature.roomdetails.rules.RoomAccess

@Composable
fun GroupSettingsScreen(
    route: Route,
    details: RoomDetailsModel,
    access: RoomAccess,
) {
    val room = access.room
    // The lambda is rebuilt only when details or room change, so the create argument stays the
    // same object across recompositions.
    val factory = remember(details, room) {
        { GroupSettingsModel(details, room) }
    }
    // The "group-settings" key must be used only by this screen.
    val model = rememberRouteModel(
        route,
        "group-settings",
        create = factory,
    )
    // The form takes the model directly, so it can be shown without going through route-based
    // model lookup.
    GroupSettingsForm(details, model, access)
}

/**
 * Lays out the scrolling fields above a fixed action bar; its layout depends on whether it sits in
 * a modal sheet.
 */
@Composable
fun GroupSettingsForm(
    details: RoomDetailsModel,
    model: GroupSettingsModel,
    access: RoomAccess,
) {
    val room = access.room
    // Collecting with lifecycle recomposes the form on each new state while it is visible, so
    // draft, saving and failure below always come from the same snapshot.
    val state by model.state.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()
    val draft = state.draft

    // Only SheetKind.Modal counts here; a null or other sheet kind gets the full-screen layout.
    val presentedAsSheet = LocalSheetKind.current == SheetKind.Modal
    Column(
        modifier = if (presentedAsSheet) Modifier.fillMaxWidth() else Modifier.fillMaxSize(),
    ) {
        // In a modal sheet the weight does not force filling, so the sheet can wrap its content;
        // full screen, the column takes all leftover height and pushes the ActionBar to the
        // bottom.
        Column(
            modifier = Modifier
                .weight(1f, fill = !presentedAsSheet)
                .verticalScroll(rememberScrollState())
                .formListColumn()
                .padding(vertical = Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            GroupPhotoPicker(model, draft, room)

            InfoNote(
                text(StringKeys.nativeRoomDetailsGroupSettingsPhotoHint),
                Modifier.padding(horizontal = Spacing.step4),
            )

            // Name — required
            LabeledField(
                text(StringKeys.conversationGroupSettingsNameLabel),
                modifier = Modifier.padding(horizontal = Spacing.step4),
            ) {
                // The error appears while the title is blank, including whitespace-only text such
                // as "  "; otherwise takeIf yields null and no error is shown.
                LifeOSTextField(
                    placeholder = text(StringKeys.conversationGroupSettingsNameLabel),
                    text = draft.title,
                    onTextChange = remember(model) { model::updateTitle },
                    testId = "group-settings-title",
                    error = text(StringKeys.errorsInvalidTitle).takeIf { draft.title.isBlank() },
                )
            }

            // Description — optional
            LabeledField(
                text(StringKeys.conversationGroupSettingsDescriptionLabel),
                modifier = Modifier.padding(horizontal = Spacing.step4),
                hint = text(StringKeys.conversationGroupSettingsOptional),
            ) {
                LifeOSTextEditor(
                    placeholder = text(StringKeys.conversationGroupSettingsDescriptionLabel),
                    text = draft.description,
                    onTextChange = remember(model) { model::updateDescription },
                    testId = "group-settings-description",
                )
            }

            // The status line appears only while state holds a failure.
            state.failure?.let { failure ->
                InlineStatus(
                    localizer.describe(failure),
                    Modifier.padding(horizontal = Spacing.step4),
                    tone = InlineStatusTone.Error,
                )
            }

            // The exit section is added only for rooms that access marks as groups.
            if (access.isGroup) RoomExitSection(details, access)
        }

        // Save shows the saving label and busy state while state.saving is true, and stays
        // disabled until model.changed(room) reports an edit. Cancel is offered only inside a
        // sheet of any kind, since takeIf drops it when LocalSheetKind is null.
        ActionBar(
            primary = ActionBarItem(
                title = text(
                    if (state.saving) StringKeys.conversationGroupSettingsSaving
                    else StringKeys.conversationGroupSettingsSave,
                ),
                testId = "group-settings-save",
                onClick = remember(scope, model, details) { {
                    // save() suspends, so it runs in the composition's scope; a false result
                    // leaves the form open with its draft.
                    scope.launch { if (model.save()) details.services.back() }
                } },
            ),
            modifier = if (presentedAsSheet) Modifier else Modifier.formColumn(),
            secondary = ActionBarItem(
                title = text(StringKeys.commonCancel),
                testId = "group-settings-cancel",
                onClick = remember(details.services) { details.services::back },
            ).takeIf { LocalSheetKind.current != null },
            busy = state.saving,
            enabled = model.changed(room),
        )
    }
}

/**
 * Stale and Retry put the underlying error's message into the "reason" slot of their own sentence,
 * Refused shows that message alone, and InvalidPhoto uses fixed avatar-error text.
 */
fun Localizer.describe(failure: SettingsFailure): String =
    when (failure) {
        SettingsFailure.InvalidPhoto -> text(StringKeys.errorsInvalidAvatar)
        is SettingsFailure.Stale ->
            text(
                StringKeys.conversationGroupSettingsSaveStale,
                mapOf("reason" to message(failure.error)),
            )
        is SettingsFailure.Retry ->
            text(
                StringKeys.conversationGroupSettingsSaveRetry,
                mapOf("reason" to message(failure.error)),
            )
        is SettingsFailure.Refused -> message(failure.error)
    }

/**
 * Puts the title and an optional muted caption on one row, aligned at the bottom; with a null
 * caption only the title is drawn.
 */
@Composable
fun FieldLabel(
    title: String,
    caption: String? = null,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Bottom,
    ) {
        LifeOSText(title, TextStyle.LabelXl)
        caption?.let { LifeOSText(it, TextStyle.Label, color = Palette.inkMuted) }
    }
}
