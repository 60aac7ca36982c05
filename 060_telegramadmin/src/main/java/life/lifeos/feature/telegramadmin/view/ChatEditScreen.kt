/*
 * Chat edit form screen. The edit model's state flow is collected with lifecycle awareness, and
 * every recomposition reads the draft, the busy flag and the name-required flag from it. Each
 * keystroke goes straight to the model's title or about setter, so the fields only show what the
 * model echoes back in its draft. While busy is set, both fields are disabled and the submit bar
 * shows its busy state.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.FormSubmitBar
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.model.GroupModel

/**
 * The chat edit form. Starts the edit model for the chat once, then lets the operator change the name and/or description
 * and save; on a successful save it navigates back. Nothing is shown while the model has no edit or no draft yet. The photo
 * block is mounted above the form for a present [GroupModel.photo]; the save bar stays at the foot. A missing name is
 * explained inline on the name field.
 */
@Composable
fun ChatEditScreen(model: GroupModel, profile: TelegramChatProfile) {
    // With no edit model, the screen composes nothing, and no effect is started.
    val edit = model.edit ?: return
    val navigator = LocalAppServices.current.navigator
    val state by edit.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Keyed on the edit instance, so start runs once per instance; a new profile alone does not
    // run it again. It sits above the draft check so it is launched even while the draft is still
    // null.
    LaunchedEffect(edit) { edit.start(profile) }

    val draft = state.draft ?: return

    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        ScreenHeader(text(StringKeys.telegramChatEditTitle))
        // weight(1f) gives the scrolling form all the height left over, which keeps FormSubmitBar
        // at the bottom however long the form gets.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).formColumn()
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            model.photo?.let { photo -> ChatPhotoBlock(model = model, photo = photo, profile = profile) }

            LabeledField(
                label = text(StringKeys.telegramChatEditName),
            ) {
                LifeOSTextField(
                    placeholder = text(StringKeys.telegramChatEditName),
                    text = draft.title,
                    onTextChange = edit::title,
                    testId = "telegram-chat-edit-name",
                    error = text(StringKeys.telegramChatEditNameRequired).takeIf { state.nameRequired },
                    enabled = !state.busy,
                )
            }
            LabeledField(
                label = text(StringKeys.telegramChatEditAbout),
                hint = text(StringKeys.telegramChatEditAboutHint, mapOf("limit" to 255)),
            ) {
                LifeOSTextField(
                    placeholder = text(StringKeys.telegramChatEditAbout),
                    text = draft.about,
                    onTextChange = edit::about,
                    testId = "telegram-chat-edit-about",
                    lines = 3..6,
                    enabled = !state.busy,
                )
            }
        }
        FormSubmitBar(
            primary = ActionBarItem(text(StringKeys.telegramChatEditSave), "telegram-chat-edit-save") {
                // save runs in the composition-bound scope, so leaving the screen cancels it. The
                // screen navigates back only when save returns true and a navigator exists;
                // otherwise it stays open.
                scope.launch { if (edit.save()) navigator?.back() }
            },
            busy = state.busy,
        )
    }
}
