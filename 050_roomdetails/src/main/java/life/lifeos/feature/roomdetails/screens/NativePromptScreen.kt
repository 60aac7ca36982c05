/*
 * Binds a NativePromptModel to the route, collects its state as draft and starts loading once per
 * model instance. Every recomposition reads draft to choose one of three bodies: a retry note
 * after a failed load, a loading status, or the editor once the prompt has loaded. Save and retry
 * launch the model's suspend calls on the composition's coroutine scope, which is cancelled when
 * the screen leaves composition.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.messageKey
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.NativePromptModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel

/**
 * Conversation native-prompt editor: loads the prompt, shows a retry note when
 * loading fails, and offers a single multiline prompt field that saves through
 * [PromptForm] once the prompt is loaded.
 */
@Composable
fun NativePromptScreen(
    route: Route,
    details: RoomDetailsModel,
) {
    val model = rememberRouteModel(route, "native-prompt") {
        NativePromptModel(details)
    }
    // Collection runs only while the lifecycle is at least STARTED, so state changes made in the
    // background appear on return.
    val draft by model.state.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()
    // Keyed on model, so recompositions do not reload; the effect restarts only if a different
    // model instance is returned.
    LaunchedEffect(model) { model.load() }

    // Passing null until the prompt has loaded withholds the save action, and the title switches
    // to the saving text while draft.saving is true.
    PromptForm(
        draft = draft,
        save = if (!draft.loaded) null else
            PromptSave(
                title = text(
                    if (draft.saving) StringKeys.conversationNativePromptSettingsSaving
                    else StringKeys.conversationNativePromptSettingsSave,
                ),
                testId = "native-prompt-save",
            ) {
                // The click handler returns at once; model.save runs as a coroutine tied to this
                // composition.
                scope.launch { model.save() }
            },
    ) {
        // Copying to a local lets the null check smart-cast it for localizer.message.
        val loadFailure = draft.loadFailure
        when {
            // Branch order matters: loaded=false with a failure shows the retry note, and
            // loaded=false without one shows the loading status. Once loaded is true, a later
            // failure falls through to the editor.
            loadFailure != null && !draft.loaded -> RetryNote(
                localizer.message(loadFailure),
                text(StringKeys.commonRetry),
                "native-prompt-retry",
                { scope.launch { model.load() } },
                Modifier.testTag("native-prompt-load-error"),
            )
            !draft.loaded -> InlineStatus(
                text(StringKeys.conversationNativePromptSettingsLoading),
                Modifier.testTag("native-prompt-loading"),
                InlineStatusTone.Loading,
            )
            else -> {
                FieldLabel(
                    title = text(StringKeys.conversationNativePromptSettingsPromptLabel),
                )
                LifeOSTextEditor(
                    placeholder = text(StringKeys.conversationNativePromptSettingsPromptLabel),
                    text = draft.prompt,
                    // Edits are ignored while a save is in flight.
                    onTextChange = { if (!draft.saving) model.edit(it) },
                    testId = "native-prompt-text",
                    lines = PROMPT_LINES,
                    error = draft.shownProblem?.let { text(it.messageKey) },
                )
                InfoNote(
                    text = text(StringKeys.conversationNativePromptSettingsPromptHint),
                )
                PromptSaveStatus(
                    draft,
                    text(StringKeys.conversationNativePromptSettingsSaved),
                    "native-prompt",
                )
            }
        }
    }
}
