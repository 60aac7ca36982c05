/*
 * Renders a group call's status text and, while the call phase is Active, recomputes it against a
 * clock once a second. GroupCallStatus passes GroupCallText::status to groupCallLine, which reads
 * the localizer and clock from composition locals and hands them, with the latest instant, to the
 * line function.
 */
package life.lifeos.feature.callscreen.group

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import java.time.Instant
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.groupcalls.GroupCallPhase
import life.lifeos.core.strings.Localizer
import life.lifeos.feature.callscreen.LocalCallClock

/**
 * The live status line of a group call, ticking once a second while the call
 * is active.
 */
@Composable
fun GroupCallStatus(
    call: GroupCall,
    color: Color,
    style: TextStyle = TextStyle.Body,
) {
    LifeOSText(
        text = groupCallLine(call, GroupCallText::status),
        style = style,
        modifier = Modifier.testTag("group-call-status"),
        color = color,
    )
}

/** A status [line] re-derived every second while the call is [Active][life.lifeos.core.groupcalls.GroupCallPhase.Active]. */
@Composable
fun groupCallLine(
    call: GroupCall,
    line: (GroupCall, Localizer, Instant) -> String,
): String {
    val localizer = LocalLocalizer.current
    val clock = LocalCallClock.current
    val startedAt = clock.instant()
    // Keyed on call.phase and clock, so the ticking loop restarts when either changes.
    val now by produceState(initialValue = startedAt, call.phase, clock) {
        // Checked before each tick; outside Active no tick runs and now keeps its last value.
        while (call.phase == GroupCallPhase.Active) {
            value = clock.instant()
            delay(1.seconds)
        }
    }
    // Rebuilt each time now changes, so Active calls update every second.
    return line(call, localizer, now)
}
