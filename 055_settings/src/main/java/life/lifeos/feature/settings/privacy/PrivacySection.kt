package life.lifeos.feature.settings.privacy

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.LoadFailureRow

/**
 * Renders the flags of [PrivacyModel.state] as toggle rows inside a [CardGroup].
 *
 * - **Initial load** — derived from the state's `profile`. While it is still loading,
 *   a loading notice takes the place of the rows. If the load came back
 *   [ScreenState.Failed], the section shows a [LoadFailureRow] whose retry runs
 *   `load()` again.
 * - **Error haptic** ([HapticOnChange] on the state's `rejections`) — vibrates each
 *   time that counter changes.
 */
@Composable
fun PrivacySection(model: PrivacyModel) {
    val state by model.state.collectAsStateWithLifecycle()
    // Launched work is cancelled when the section leaves composition, so a pending set or load
    // does not outlive the screen.
    val scope = rememberCoroutineScope()
    // Title and hint text for every flag, resolved once per composition.
    val titles = PrivacyFlag.entries.associateWith { text(it.titleKey) to text(it.hintKey) }
    val loading = text(StringKeys.settingsPersonalLoading)

    // Sits outside the profile branches, so a rejection vibrates in any load state.
    HapticOnChange(Haptic.Error, state.rejections)
    CardGroup {
        when (val profile = state.profile) {
            is ScreenState.Loaded -> {
                // Rows follow the declaration order of PrivacyFlag entries.
                PrivacyFlag.entries.forEach { flag ->
                    val (title, hint) = titles.getValue(flag)
                    // The switch keeps no local state: it is read from the model state on each
                    // recomposition, so it moves only when that state changes.
                    val shown = state.shown(flag)
                    ToggleRow(
                        title = title,
                        checked = shown,
                        onCheckedChange = { value -> scope.launch { model.set(flag, value) } },
                        testId = flag.testId,
                        subtitle = hint,
                    )
                }
            }
            // The minimum height keeps the card at least one action row tall while loading.
            ScreenState.Loading -> LoadingState(
                label = loading,
                modifier = Modifier.heightIn(min = Metrics.actionRowHeight),
            )
            is ScreenState.Failed -> LoadFailureRow(
                failure = profile.refusal,
                testId = "settings-profile",
                retry = { scope.launch { model.load() } },
                modifier = Modifier.padding(Spacing.step2),
            )
        }
    }
}
