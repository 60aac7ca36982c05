package life.lifeos.feature.callscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.TextStyle

/**
 * The call's state line: the elapsed clock once active, a localized stage line otherwise.
 * [labelled] names the elapsed time as an active call instead of showing the bare clock.
 */
@Composable
internal fun CallStatus(
    call: ActiveCall,
    color: Color,
    style: TextStyle = TextStyle.BodyXl,
    labelled: Boolean = false,
) {
    // Read each composition so a changed clock or phase restarts the ticker below.
    val localizer = LocalLocalizer.current
    val clock = LocalCallClock.current
    // Seeds the ticker so the first frame has a time before the producer has run.
    val instant = clock.instant()
    val phase = call.phase
    // Ticks once a second while the call is active; restarts when the phase changes.
    val now by produceState(instant, phase, clock) {
        // Checks the live phase, not the captured one. Once the call leaves Active the loop ends,
        // and the last value stays, since the stage line ignores the time.
        while (call.phase is ActiveCall.Phase.Active) {
            value = clock.instant()
            delay(1.seconds)
        }
    }
    LifeOSText(
        text = if (labelled) CallText.screenStatus(call, localizer, now) else CallText.status(call, localizer, now),
        style = style,
        color = color,
    )
}
