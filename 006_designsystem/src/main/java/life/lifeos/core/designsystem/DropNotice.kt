/*
 * Renders the bottom notice for a ToastCenter message and returns focus once an action has run.
 * DropNoticeSlot places the notice above any docked obstacle and the navigation bar. DropNotice
 * lays out the message text, an optional undo button with a countdown, and a close button, and
 * reports hover or focus through onHold. A message with no action is drawn as a failure, on a
 * plain surface with a danger border. ReturnFocus runs on its own: it waits one frame, asks the
 * stored target for focus, logs a degraded event if that is refused or throws, and then calls
 * focusReturned.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

// 底部提示条：有后续动作时提供撤销按钮，并始终提供关闭按钮。
private val NoticeShape: Shape = RoundedCornerShape(Metrics.dropNoticeRadius)

private val NoticeButtonShape: Shape = RoundedCornerShape(Metrics.menuItemRadius)

// 操作后焦点回流没成功时记录的降级事件。
// reason：请求被拒（refused），或请求抛错（detached）。
const val FOCUS_NOT_RETURNED = "designsystem_drop_notice_focus_not_returned"

/**
 * Long messages are cut off with an ellipsis after this many lines, so the notice cannot grow
 * without bound.
 */
private const val DROP_NOTICE_LINES: Int = 2

/** 监听操作后焦点回流目标，调度一次 requestFocus。下一帧才请求，等目标绑定落地再请求。
 *  无目标不挂；回流后消费标记。
 *
 *  失败可观测：一律落 [FOCUS_NOT_RETURNED] 降级事件，记录原因（refused=请求被拒 /
 *  detached=请求抛错），正常回流不记。经 [LocalKitLog] 取钩子。 */
@Composable
internal fun ReturnFocus(center: ToastCenter) {
    val target = center.focusAfterAction ?: return
    val log = LocalKitLog.current
    LaunchedEffect(target) {
        // Wait one frame so the target is attached before requesting focus.
        withFrameNanos {}
        // refused is true only when requestFocus returns false. The catch branch yields false, so
        // a thrown error is logged once, as detached, and not again as refused.
        val refused = try {
            !target.requestFocus()
        } catch (refusal: IllegalStateException) {
            // 请求抛错——归因“detached”，不静默吞。
            log.degraded(
                FOCUS_NOT_RETURNED,
                mapOf("reason" to "detached", "error" to (refusal::class.simpleName.orEmpty())),
            )
            false
        }
        if (refused) log.degraded(FOCUS_NOT_RETURNED, mapOf("reason" to "refused"))
        // Runs after success, refusal or a caught error alike, so a failed return still consumes
        // the target.
        center.focusReturned()
    }
}

@Composable
internal fun DropNoticeSlot(
    message: ToastCenter.Message,
    center: ToastCenter,
    host: Rect,
    onHold: (Boolean) -> Unit,
) {
    // Below the wide breakpoint the notice is start-aligned and stretched; at or above it, the
    // notice is centred.
    val compact = windowWidth() < WindowBreakpoint.wide
    val density = LocalDensity.current
    val obstacleTop = center.docks.obstacleTop
    val bottomInset = WindowInsets.navigationBars.getBottom(density)
    // This is the gap between the host's bottom and the obstacle's top, less the navigation bar,
    // clamped at zero. For example, host bottom 2000px, obstacle top 1800px and inset 48px give
    // 152px, which is then converted to dp.
    val dockLift = obstacleTop?.let { top ->
        with(density) { (host.bottom - top - bottomInset).coerceAtLeast(0f).toDp() }
    } ?: Spacing.none
    Box(
        modifier = Modifier.fillMaxWidth().padding(
            if (compact) {
                // With no obstacle, the end inset uses dropNoticeInsetEnd in place of step4. With
                // an obstacle, both sides use step4.
                PaddingValues(
                    start = Spacing.step4,
                    end = if (obstacleTop != null) Spacing.step4 else DetailMetrics.dropNoticeInsetEnd,
                    bottom = dockLift + Spacing.step4,
                )
            } else {
                PaddingValues(
                    start = Spacing.step5,
                    end = Spacing.step5,
                    bottom = dockLift + Spacing.step5,
                )
            },
        ),
        contentAlignment = if (compact) Alignment.BottomStart else Alignment.BottomCenter,
    ) {
        // Compact notices fill the padded width. Wide ones keep their own width, capped in
        // DropNotice.
        DropNotice(message, center, onHold, if (compact) Modifier.fillMaxWidth() else Modifier)
    }
}

@Composable
private fun DropNotice(
    message: ToastCenter.Message,
    center: ToastCenter,
    onHold: (Boolean) -> Unit,
    modifier: Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    var focused by remember { mutableStateOf(false) }
    // Restarts whenever hovered or focused changes, so onHold gets the combined state on each
    // change. It also runs once with false on first composition.
    LaunchedEffect(hovered, focused) { onHold(hovered || focused) }
    // A missing action marks the notice as a failure, which switches the ink, the fill and the
    // column's bottom padding.
    val failure = message.action == null
    val ink = if (failure) Palette.ink else Palette.inkInverse
    val wide = windowWidth() >= WindowBreakpoint.wide
    // Only wide windows cap the width. In compact windows the caller's fillMaxWidth sets the size.
    Row(
        modifier = modifier
            .then(if (wide) Modifier.widthIn(max = Metrics.dropNoticeMaxWidth) else Modifier)
            .noticeFill(failure)
            .hoverable(interactionSource)
            .onFocusChanged { focused = it.hasFocus }
            .semantics { liveRegion = LiveRegionMode.Polite }
            .testTag("drop-notice")
            .padding(
                start = DetailMetrics.dropNoticePaddingStart,
                top = DetailMetrics.dropNoticePaddingEnd,
                end = DetailMetrics.dropNoticePaddingEnd,
                bottom = DetailMetrics.dropNoticePaddingEnd,
            ),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.Top
    ) {
        // fill is !wide. In compact windows the column takes all leftover space and pushes the
        // close button to the end. In wide windows it takes only what the text needs.
        Column(
            modifier = Modifier
                .weight(1f, !wide)
                .padding(top = Spacing.n10, bottom = if (failure) Spacing.n10 else Spacing.none),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Both the failure and the normal look share this text. Only the colour differs, taken
            // from ink.
            LifeOSText(
                text = message.text,
                style = TextStyle.BodyS,
                color = ink,
                maxLines = DROP_NOTICE_LINES,
                overflow = TextOverflow.Ellipsis,
            )
            // The countdown is passed only while the message is pending. Otherwise the undo button
            // shows its title alone.
            message.action?.let { action ->
                NoticeUndo(
                    action = action,
                    countdownMillis = message.millis.takeIf { message.pending },
                    onClick = center::performAction,
                )
            }
        }
        // The close button is always present and uses the same ink as the text, so it contrasts
        // with either fill.
        NoticeClose(ink, center::dismiss)
    }
}

@Composable
private fun Modifier.noticeFill(failed: Boolean): Modifier =
    if (failed) {
        // Failure look: the plain surface outlined by a hairline danger border.
        elevation(Elevation.dropNotice, NoticeShape, Palette.surface)
            .border(Spacing.hair, Palette.danger, NoticeShape)
    } else {
        // Normal look: the tooltip surface with no border.
        elevation(Elevation.dropNotice, NoticeShape, Palette.surfaceTooltip)
    }

@Composable
private fun NoticeUndo(action: ToastCenter.Action, countdownMillis: Int?, onClick: () -> Unit) {
    // Inverse ink is fixed here. The undo button only renders when an action exists, which is the
    // non-failure case where ink is already inverse.
    NoticeButton(
        testId = action.testId,
        onClick = onClick,
        ink = Palette.inkInverse,
    ) {
        Row(
            modifier = Modifier.padding(end = Spacing.step3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSText(action.title, TextStyle.LabelL, color = Palette.inkInverse, maxLines = 1)
            // Live countdown until the undo expires.
            countdownMillis?.let { UndoCountdown(it, ink = Palette.inkInverse) }
        }
    }
}

@Composable
private fun NoticeClose(ink: Color, onClick: () -> Unit) {
    // Resolved here in composition so the semantics lambda below only assigns a ready string.
    val hide = text(StringKeys.messengerDropNoticeHide)
    // The alpha wraps the whole button, so the focus ring and state layer are dimmed along with
    // the icon.
    NoticeButton(
        testId = "drop-notice-close",
        onClick = onClick,
        ink = ink,
        modifier = Modifier.alpha(Opacity.noticeClose),
    ) {
        LifeOSIcon(
            IconName.CLOSE,
            Modifier.semantics { contentDescription = hide },
            size = Metrics.iconSizeCompact,
            tint = ink,
        )
    }
}

@Composable
private fun NoticeButton(
    testId: String,
    onClick: () -> Unit,
    ink: Color,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // A single source feeds the focus ring, the state layer and clickable, so all three react to
    // the same focus, hover and press.
    val interactionSource = remember { MutableInteractionSource() }
    // sizeIn keeps a minimum touch target around small content. indication is null because
    // stateLayer and focusRing draw all feedback from the shared source.
    Box(
        modifier = modifier
            .sizeIn(minWidth = Metrics.iconButtonSizeSm, minHeight = Metrics.iconButtonSizeSm)
            .focusRing(interactionSource, NoticeButtonShape, Palette.accent)
            .stateLayer(
                interactionSource,
                ink,
                NoticeButtonShape,
                tone = StateLayerTone.Notice,
            )
            .handCursor()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .testTag(testId),
        contentAlignment = Alignment.Center,
    ) {
        // The content is centred in the box, so an icon or a label row sits in the middle of the
        // minimum-size target.
        content()
    }
}
