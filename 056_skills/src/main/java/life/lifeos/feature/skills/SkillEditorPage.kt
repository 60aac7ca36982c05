/*
 * Renders a full-screen skill editor from one State snapshot and sends user actions out through
 * SkillEditorCallbacks and onDismiss. The page closes in three ways: the system back gesture, the
 * back icon (both blocked while a save is sending), or automatically once state.saved becomes
 * true. A scrolling column stacks a loading view, the failure area, the editable field, a
 * read-only banner and the save button. The failure area is drawn above the field when needsReopen
 * is set and below the save button otherwise.
 */
package life.lifeos.feature.skills

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
fun SkillEditorPage(
    state: SkillEditorModel.State,
    callbacks: SkillEditorCallbacks,
    onDismiss: () -> Unit,
) {
    // Back is always intercepted; it only dismisses while no save is in flight.
    BackHandler {
        if (!state.sending) onDismiss()
    }
    // The effect is keyed on saved, so it reruns when the flag changes and also on first
    // composition; a state that is already saved closes at once.
    LaunchedEffect(state.saved) {
        if (state.saved) onDismiss()
    }

    // Every composable below this point reads LocalOnSurface as true.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(Palette.surface)
                    .imePadding(),
        ) {
            // The safe-call chain gives a null subtitle until detail and its skill are present.
            TopBar(
                title = text(StringKeys.messengerSkillsEditorTitle),
                subtitle = state.detail?.skill?.name,
                navigation = {
                    IconButton(
                        icon = IconName.ARROW_LEFT,
                        label = text(StringKeys.commonBack),
                        testId = "skill-editor-back",
                        onClick = onDismiss,
                        enabled = !state.sending,
                    )
                },
                divider = true,
            )

            // weight(1f) gives the scroll area only the height left under the top bar; the outer
            // imePadding shrinks it further while the keyboard is open.
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(Spacing.step4),
                verticalArrangement = Arrangement.spacedBy(Spacing.step4),
            ) {
                if (state.loading) {
                    SkillEditorLoading()
                }
                // This check and the one at the end are exact opposites, so the failure area is
                // composed in one place only.
                if (state.needsReopen) {
                    SkillEditorFailure(state, callbacks)
                }
                // The field needs loaded detail; while loading it stays hidden even if older
                // detail is still held.
                if (!state.loading && state.detail != null) {
                    SkillEditorField(state, callbacks)
                }
                SkillReadOnlyNotice(state, callbacks)
                // The save button is shown in every state; only canSave decides whether it can be
                // tapped.
                LifeOSButton(
                    title = text(StringKeys.messengerSkillsEditorSave),
                    testId = "skill-edit-save",
                    onClick = callbacks.save,
                    busy = state.sending,
                    fullWidth = true,
                    enabled = state.canSave,
                    kind = ButtonKind.Primary,
                )
                if (!state.needsReopen) {
                    SkillEditorFailure(state, callbacks)
                }
            }
        }
    }
}

@Composable
fun SkillReadOnlyNotice(
    state: SkillEditorModel.State,
    callbacks: SkillEditorCallbacks,
) {
    // If the skill is editable, nothing is composed at all.
    if (!state.viewOnly) return
    Banner(
        text = text(StringKeys.nativeSkillsEditorReadOnly),
        testId = "skill-edit-readonly",
        tone = BannerTone.Warning,
        action =
            BannerAction(
                title = text(StringKeys.nativeSkillsEditorOpenCatalog),
                testId = "skill-edit-catalog",
                onClick = { callbacks.recover(SkillEditorRecovery.Catalog) },
            ),
    )
}
