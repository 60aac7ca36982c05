package life.lifeos.feature.callscreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.focusRing
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.stateLayer
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalBottomOverlayInset
import life.lifeos.core.featurekit.voicemode.VoiceMiniCards
import life.lifeos.core.strings.StringKeys

/** The bar shown while a call is minimised — one pill: the call's avatar and title, the
 *  [call status][CallStatus] below, and an end-call control. Tapping the pill (anywhere but End)
 *  reveals the call's chat and brings the call screen back (`CallCenter.expand`). */
@Composable
fun MinimizedCallBar(call: ActiveCall, services: AppServices) {
    val scope = rememberCoroutineScope()
    val calls = services.calls
    val spec = MinimizedBarSpec(
        CallText.title(call, LocalLocalizer.current),
        call.roomId,
        StringKeys.conversationCallEnd,
        MinimizedBarIds("call-expand", "call-end-minimized"),
    )
    // hangUp runs in this composition's coroutine scope, which is cancelled when the bar leaves
    // the composition. The expand lambda is keyed on the call, so it reveals the current call's
    // room.
    val actions = MinimizedBarActions(
        expand = remember(services, call, calls) {
            // Reveal the call's chat, then put the call screen back on top.
            {
                CallChat.reveal(services.navigator, call.roomId)
                calls.expand()
            }
        },
        end = remember(scope, calls) { { scope.launch { calls.hangUp() } } },
    )
    MinimizedBar(
        spec = spec,
        actions = actions,
        above = { regular -> VoiceMiniCards(services, cardWidth(regular)) },
        status = { CallStatus(call, Palette.inkSecondary, TextStyle.CaptionRegular) },
    )
}

/** The minimised pill: [MinimizedPlace] holding the pill's row, with [above] stacked over it. */
@Composable
fun MinimizedBar(
    spec: MinimizedBarSpec,
    actions: MinimizedBarActions,
    above: @androidx.compose.runtime.Composable (cardWidth: Boolean) -> Unit = {},
    status: @androidx.compose.runtime.Composable () -> Unit,
) {
    MinimizedPlace(rootTag = spec.ids.root, above = above) { regular ->
        MinimizedRow(spec, actions, regular, status)
    }
}

/** Caps a card at the call-card width when it hugs its content, otherwise fills the width. */
fun cardWidth(hug: Boolean): Modifier =
    if (hug) Modifier.widthIn(max = Metrics.callCardWidth) else Modifier.fillMaxWidth()

/** The pill's place in the bottom overlay: inside the safe insets and above the dock's clearance;
 *  at the bottom end on a regular-width window, bottom-centered otherwise. The bar's height is
 *  reported to the overlay inset, and cleared when the place leaves the composition. */
@androidx.compose.runtime.Composable
fun MinimizedPlace(
    rootTag: String?,
    above: @androidx.compose.runtime.Composable (cardWidth: Boolean) -> Unit = {},
    row: @androidx.compose.runtime.Composable (regular: Boolean) -> Unit,
) {
    val dock = LocalBottomOverlayInset.current
    // Clears the reported bar height when the place leaves the composition, or on the old inset
    // holder when dock changes, so no stale height keeps reserving overlay space.
    DisposableEffect(dock) { onDispose { dock.clearBar() } }
    val regular = LifeOSTheme.widthClass.isRegular
    // A dock of zero height counts as no dock, so the full safe-drawing inset then pads the
    // bottom.
    val docked = dock.dock > 0.dp
    // Spacing below the pill. A dock already separates the pill from the window edge, so each
    // docked gap is one step smaller than the undocked gap at the same width.
    val gap = when {
        regular && docked -> Spacing.step4
        regular -> Spacing.step5
        docked -> Spacing.step3
        else -> Spacing.step4
    }
    // The overlay slot spans the full window, so the bar pads its own safe area; with a dock
    // below, the bottom is cleared by the dock's height instead of the bottom inset.
    val sides: WindowInsets =
        if (docked) {
            WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
        } else {
            WindowInsets.safeDrawing
        }
    val density = LocalDensity.current
    Box(
        modifier =
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(sides)
            .padding(bottom = dock.dock),
        contentAlignment = if (regular) Alignment.BottomEnd else Alignment.BottomCenter,
    ) {
        // Wide windows keep the bar off the end edge; narrow ones inset both sides.
        val startInset = if (regular) Modifier.padding(end = Spacing.step5) else Modifier.padding(horizontal = Spacing.step4)
        Column(
            modifier = startInset,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (regular) Alignment.End else Alignment.CenterHorizontally,
        ) {
            // Cards stack above the pill and get the same width class, so on regular windows they
            // are capped at the call-card width like the pill.
            above(regular)
            // Remembered per dock and density so onSizeChanged keeps the same callback across
            // recompositions. The measured pixel height is converted to dp with the current
            // density.
            val report =
                remember(dock, density) {
                    { size: IntSize -> dock.reportBar(with(density) { size.height.toDp() }) }
                }
            // onSizeChanged sits outside the bottom gap padding, so the reported height includes
            // the gap. The cards from above lie outside this box and are not counted.
            Box(
                modifier =
                Modifier
                    .onSizeChanged(report)
                    .padding(bottom = gap)
                    .then(if (rootTag != null) Modifier.testTag(rootTag) else Modifier),
                contentAlignment = Alignment.TopStart,
            ) {
                row(regular)
            }
        }
    }
}

@androidx.compose.runtime.Composable
private fun MinimizedRow(
    spec: MinimizedBarSpec,
    actions: MinimizedBarActions,
    regular: Boolean,
    status: @androidx.compose.runtime.Composable () -> Unit,
) {
    val expandLabel = text(spec.expandLabel)
    // One interaction source drives the focus ring, the state layer and the click, so all of them
    // reflect the same press and focus. The click draws no indication of its own because the state
    // layer already shows it.
    val source = remember { MutableInteractionSource() }
    Row(
        // One pressable element with role Button, expanding the call.
        modifier =
        Modifier
            .then(if (regular) Modifier.widthIn(max = Metrics.callCardWidth) else Modifier.fillMaxWidth())
            .focusRing(source, PillShape, Palette.accent)
            .surface(SurfaceTone.Overlay, PillShape)
            .stateLayer(source, Palette.ink, PillShape)
            .handCursor()
            .clickable(
                interactionSource = source,
                indication = null,
                role = Role.Button,
                onClick = actions.expand,
            ).semantics { contentDescription = expandLabel }
            .testTag(spec.ids.expand)
            .padding(
                start = Spacing.step3,
                top = Spacing.step2,
                end = Spacing.step2,
                bottom = Spacing.step2,
            ),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarStamp(spec.avatar, size = AvatarSize.Md)
        Column(
            // Fills the remaining row only when the pill doesn't hug its content.
            modifier = Modifier.weight(1f, fill = !regular),
        ) {
            // One line with an ellipsis keeps a long title from wrapping and growing the pill.
            LifeOSText(spec.title, style = TextStyle.LabelL, color = Palette.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
            status()
        }
        // The End control is its own button, so pressing it doesn't expand the call.
        IconButton(
            icon = IconName.PHONE_DOWN,
            label = text(spec.endLabel),
            testId = spec.ids.end,
            onClick = actions.end,
            tint = Palette.danger,
        )
    }
}
