package life.lifeos.feature.settings.voicemode

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetScrollBody
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The pieces of the Voice settings picker:
 *
 *  - [VoiceRow] — the selected-voice summary `SectionCard`. The whole row is the affordance: it shows
 *    the chosen voice's name with a chevron and opens the picker sheet.
 *  - [VoiceChatHint] — the dim guidance line under the voice picker.
 *  - [VoicePickerSheet] — a searchable list of the language's voices, each row with a sample button
 *    (via [SampleAudio]). Tapping a row commits it and closes the sheet.
 */
private val PICKER_STYLE = SheetStyle(
    presentation = SheetPresentation.Screen,
)

@Composable
internal fun VoiceRow(
    pick: VoicePick,
    samples: SampleAudio?,
    onPick: (String) -> Unit,
) {
    // This is saveable so an open picker reopens after configuration change or process recreation.
    var picking by rememberSaveable { mutableStateOf(false) }
    // If the selected id matches no listed voice, the row shows the raw id rather than a blank
    // title.
    val current = pick.voices.firstOrNull { it.id == pick.selected }?.name ?: pick.selected
    SectionCard(title = StringKeys.voiceModeSettingsVoice.text()) {
        ListRow(
            title = current,
            testId = "settings-voice-mode-voice",
            onClick = { picking = true },
            trailing = RowTrailing.Chevron,
        )
    }
    if (picking) {
        // Dismissing the sheet clears the flag. Otherwise the next recomposition would show it
        // again.
        VoicePickerSheet(pick, onPick, samples, onDismiss = { picking = false })
    }
}

/** The dim guidance line under the voice picker. */
@Composable
internal fun VoiceChatHint() {
    LifeOSText(
        StringKeys.voiceModeSettingsVoiceChatHint.text(),
        style = TextStyle.CaptionRegular,
        color = Palette.inkMuted,
        modifier = Modifier.testTag("settings-voice-mode-voice-chat-hint"),
    )
}

/**
 * The searchable picker sheet. The query is saved across recreation; the list is filtered through
 * [VoiceChoices]. A row's subtitle is its gender tag; tapping a row commits it through [onPick] and
 * closes the sheet.
 */
@Composable
internal fun VoicePickerSheet(
    pick: VoicePick,
    onPick: (String) -> Unit,
    samples: SampleAudio? = null,
    onDismiss: () -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }
    // VoiceChoices is rebuilt only when the pick changes. Typing reuses it.
    val choices = remember(pick) { VoiceChoices(pick) }
    // The filter reruns on each query change or new choices. An empty query is passed through like
    // any other value.
    val shown = remember(choices, query) { choices.shown(query) }
    val player = rememberVoiceSamples(samples, pick.language.logger)
    // This is null when there is no player, and sampleAction receives that null. Collection is
    // tied to the lifecycle, so playback state is not collected while the screen is stopped.
    val playing = player?.state?.collectAsStateWithLifecycle()?.value?.playing

    LifeOSSheet(
        onDismiss = onDismiss,
        style = PICKER_STYLE,
        head = SheetHead(StringKeys.voiceModeSettingsVoice.text()),
    ) { control ->
        val gutter = (LocalSheetKind.current ?: SheetKind.Sheet).gutter

        SearchField(
            text = query,
            onTextChange = { query = it },
            placeholder = StringKeys.voiceModeSettingsVoiceSearch.text(),
            testId = "settings-voice-mode-voice-search",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = gutter, vertical = Spacing.step2),
            clearLabel = StringKeys.voiceModeSettingsVoiceSearchClear.text(),
        )

        if (shown.isEmpty()) {
            StatusLine(
                text = StringKeys.voiceModeSettingsVoiceSearchEmpty.text(),
                modifier = Modifier.padding(horizontal = gutter, vertical = Spacing.step2)
                    .testTag("settings-voice-mode-voice-empty"),
                tone = StatusLineTone.Hint,
            )
            // Returning here leaves only the search field in the sheet, so an empty result shows
            // the hint while the query can still be edited or cleared.
            return@LifeOSSheet
        }
        // The list scrolls; the search field above stays pinned.
        SheetScrollBody(modifier = Modifier.fillMaxWidth().padding(horizontal = gutter)) {
            SectionCard(modifier = Modifier.padding(top = Spacing.step2, bottom = Spacing.step4)) {
                shown.forEach { voice ->
                    // Key the voice identity, not the slot: the list is filtered, so a slot can hold
                    // different voices over time.
                    key(voice.id) {
                        // onPick runs before control.close(), so the choice is reported before the
                        // sheet starts closing.
                        SelectionRow(
                            title = voice.name,
                            selected = voice.id == pick.selected,
                            onClick = {
                                onPick(voice.id)
                                control.close()
                            },
                            action = sampleAction(player, voice, pick.language.code, playing),
                            subtitle = voice.genderKey?.text(),
                            testId = voiceOptionTestId(voice.id),
                        )
                    }
                }
            }
        }
    }
}
