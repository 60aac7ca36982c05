/*
 * Renders a person's face recognition toggle from a FaceRecognitionSwitch's state flow. It loads
 * the setting while it is unknown and draws nothing until the state says the row is shown. A flip
 * of the toggle launches switch.set in a scope tied to the composition, and the row is disabled
 * while a request is busy.
 */
package life.lifeos.core.featurekit.people

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.PersonFaceRecognitionStatus
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * The person's face recognition toggle, shown once the setting is known for a contact. It shows
 * what the service stored, a pending request, and the last failure.
 */
@Composable
fun FaceRecognitionRow(switch: FaceRecognitionSwitch) {
    val state by switch.state.collectAsStateWithLifecycle()
    // This is keyed on the switch and reads the flow's current value, so a setting that is already
    // loaded is not fetched again.
    LaunchedEffect(switch) { if (switch.state.value.recognition == null) switch.load() }
    if (!state.shown) return
    val scope = rememberCoroutineScope()
    val status = state.recognition?.status
    val failure = state.failure?.let { LocalLocalizer.current.message(it) }
    // A pending request counts as on, so the toggle stays on while the service decides, and a
    // failure message takes the subtitle's place over the pending note.
    ToggleRow(
        title = text(StringKeys.settingsFaceRecognitionTitle),
        checked = status == PersonFaceRecognitionStatus.Granted || status == PersonFaceRecognitionStatus.Pending,
        onCheckedChange = { on -> scope.launch { switch.set(on) } },
        testId = "person-face-recognition",
        subtitle = failure ?: if (status == PersonFaceRecognitionStatus.Pending) text(StringKeys.settingsFaceRecognitionStatusPending) else null,
        enabled = !state.busy,
    )
}
