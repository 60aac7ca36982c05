/*
 * Shows a call notice as a full-width, tappable text bar that clears itself on a tap or when its
 * lifetime runs out. CallNoticeBar builds a NoticeLine from the notice, with localized text, a
 * test tag and a lifetime taken from CallScreenPolicy. It passes NoticeBar a handler that clears
 * the notice on the CallCenter. NoticeBar times the line and calls that same handler when the time
 * is up.
 */
package life.lifeos.feature.callscreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.delay
import life.lifeos.core.calls.CallCenter
import life.lifeos.core.calls.CallNotice
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.stateLayer
import life.lifeos.core.designsystem.surface

/**
 * remember(calls) keeps one function reference for as long as the CallCenter stays the same, so
 * the bar gets a stable onTap when it recomposes.
 */
@Composable
fun CallNoticeBar(notice: CallNotice, calls: CallCenter) = NoticeBar(
    line = NoticeLine(
        text = CallText.notice(notice, LocalLocalizer.current),
        tag = "call-notice",
        lifetime = CallScreenPolicy.noticeLifetime(notice),
    ),
    onTap = remember(calls) { calls::clearNotice },
)

@Composable
internal fun NoticeBar(line: NoticeLine, onTap: () -> Unit) {
    // Shared by the state layer and the click handler.
    val interaction = remember { MutableInteractionSource() }
    // Keyed on the line: a new line restarts the countdown;
    // one without a lifetime waits to be tapped.
    LaunchedEffect(line) {
        val lifetime = line.lifetime ?: return@LaunchedEffect
        delay(lifetime)
        // Expiry reuses the tap handler, so a timeout and a tap have the same effect; if the line
        // changes first, the effect is cancelled and the old handler never runs.
        onTap()
    }
    // With indication set to null, clickable draws no feedback of its own, so stateLayer gives the
    // only press feedback. Padding comes last, so it sits inside the surface and the click area.
    LifeOSText(
        text = line.text,
        style = TextStyle.Body,
        color = Palette.ink,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .surface(SurfaceTone.Flat, shape = CardShape)
            .stateLayer(interaction, Palette.ink, CardShape)
            .handCursor()
            .clickable(interactionSource = interaction, indication = null, role = Role.Button, onClick = onTap)
            .testTag(line.tag)
            .padding(Spacing.step3),
    )
}
