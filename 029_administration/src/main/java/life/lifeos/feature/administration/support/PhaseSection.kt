package life.lifeos.feature.administration.support

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.SectionCard

/**
 * Renders a [LoadPhase] inside a section card: a loading section shows
 * [PhaseCopy.loading]; a refused fetch shows the shared [SectionFailure],
 * whose retry re-runs [retry] for this section only; only a value shows
 * [content].
 */
@Composable
internal fun <Value> PhaseSection(
    copy: PhaseCopy,
    phase: LoadPhase<Value>,
    retry: suspend () -> Unit,
    content: @Composable ColumnScope.(Value) -> Unit,
) {
    // Tied to this composition, so a retry still running when the section leaves the screen is
    // cancelled with it.
    val scope = rememberCoroutineScope()
    SectionCard(modifier = Modifier.testTag(copy.ids.root), title = copy.title) {
        when (phase) {
            LoadPhase.Loading -> SectionLoading(
                label = copy.loading,
                testId = copy.ids.part("loading"),
            )
            is LoadPhase.Failed -> CardBody {
                // The click callback cannot suspend, so the retry is launched on the composition
                // scope and refills only this section.
                SectionFailure(
                    failure = phase.failure,
                    testId = copy.ids.part("error"),
                    retry = { scope.launch { retry() } },
                )
            }
            is LoadPhase.Loaded -> content(phase.value)
        }
    }
}
