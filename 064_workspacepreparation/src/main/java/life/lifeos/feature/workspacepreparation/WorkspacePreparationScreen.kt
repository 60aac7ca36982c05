/*
 * Shows a full-screen preparation overlay whose content depends on the PreparationView state:
 * nothing when hidden, a progress view while waiting, an error view when failed, and a continue
 * view when ready. WorkspacePreparationScreen draws the opaque layer and a centred, scrollable,
 * width-capped column, then picks one of three private composables to fill it. Waiting computes
 * both its long-wait flag and its percentage from PreparationProgress, using the seconds already
 * waited. The retry and close callbacks come from PreparationActions, and the failed view can
 * instead open a support link through the platform URI handler.
 */
package life.lifeos.feature.workspacepreparation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import life.lifeos.core.designsystem.AuthAppIcon
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys

/**
 * zIndex only orders siblings within the same parent, so the overlay draws above lower-index
 * siblings in that parent.
 */
private const val PREPARATION_Z_INDEX = 30f
/**
 * The waiting layout is capped narrower than the failed and ready layouts, which share the wider
 * cap.
 */
private val WAITING_WIDTH = 280.dp
private val RESULT_WIDTH = 361.dp

@Composable
fun WorkspacePreparationScreen(
    view: PreparationView,
    actions: PreparationActions,
    logger: Logger,
) {
    // Returning early emits no composable at all, so the hidden state leaves no background and no
    // pointer target behind.
    if (view is PreparationView.Hidden) return
    // The empty pointerInput block handles no events itself, but it turns the whole box into a
    // pointer-input target.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(PREPARATION_Z_INDEX)
            .background(Palette.surface)
            .pointerInput(Unit) {}
            .testTag("workspace-preparation"),
        contentAlignment = Alignment.Center,
    ) {
        // Scrolling keeps tall content reachable in short windows, and the safe-drawing insets
        // keep it clear of system bars and cutouts.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = Spacing.step4, vertical = Spacing.step5),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Because fillMaxWidth follows widthIn, the column fills narrow screens and stops at
            // the cap on wider ones.
            Column(
                modifier = Modifier
                    .widthIn(max = if (view is PreparationView.Waiting) WAITING_WIDTH else RESULT_WIDTH)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Spacing.xs),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The Hidden branch cannot be reached after the early return, but the when still
                // has to cover it because it is used as an exhaustive statement over the sealed
                // states.
                when (view) {
                    is PreparationView.Waiting -> Waiting(view.waitedSeconds, logger)
                    is PreparationView.Failed -> Failed(view, actions.retry)
                    PreparationView.Ready -> Ready(actions.close)
                    is PreparationView.Hidden -> Unit
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.Waiting(waitedSeconds: Double, logger: Logger) {
    // Both values come from the same waitedSeconds, so the messages, the label and the bar always
    // describe the same moment.
    val long = PreparationProgress.long(waitedSeconds)
    val percent = PreparationProgress.percent(waitedSeconds)
    // The negative-overlap modifier pulls the title up by Spacing.step5, so it sits over the
    // bottom of the artwork.
    PreparationArt(
        logger = logger,
        modifier = Modifier.fillMaxWidth().overlapBelow(Spacing.step5),
    )
    life.lifeos.core.designsystem.LifeOSText(
        text = text(StringKeys.shellPreparationTitle),
        style = TextStyle.Display,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
    )
    // With a polite live region, accessibility services announce the change when the message
    // switches from the usual text to the long-wait text.
    life.lifeos.core.designsystem.LifeOSText(
        text = text(if (long) StringKeys.shellPreparationLong else StringKeys.shellPreparationUsual),
        style = TextStyle.BodyXl,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        color = Palette.inkSecondary,
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
    )
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            life.lifeos.core.designsystem.LifeOSText(
                text = text(if (long) StringKeys.shellPreparationAlmost else StringKeys.shellPreparationProgress),
                style = TextStyle.BodyXl,
                color = Palette.inkSecondary,
            )
            // The percentage is passed to the localized template under the "percent" key.
            life.lifeos.core.designsystem.LifeOSText(
                text = text(StringKeys.shellPreparationPercent, mapOf("percent" to percent)),
                style = TextStyle.BodyS,
                color = Palette.inkSecondary,
                modifier = Modifier.testTag("workspace-preparation-percent"),
            )
        }
        // Dividing by 100 turns the percentage into the bar's fraction, so 42 becomes 0.42.
        life.lifeos.core.designsystem.ProgressBar(
            fraction = percent / 100f,
            modifier = Modifier.testTag("workspace-preparation-progress"),
        )
    }
}

@Composable
private fun Failed(view: PreparationView.Failed, retry: () -> Unit) {
    AuthAppIcon(modifier = Modifier.padding(bottom = Spacing.step4))
    // Without support escalation the user can retry, and the button shows busy while view.retrying
    // is true. The return keeps the support banner from also being drawn.
    if (!view.support) {
        Banner(
            text = text(StringKeys.shellPreparationFailed),
            tone = BannerTone.Error,
            modifier = Modifier.fillMaxWidth(),
            testId = "workspace-preparation-failed",
        )
        LifeOSButton(
            title = text(StringKeys.commonRetry),
            onClick = retry,
            busy = view.retrying,
            fullWidth = true,
            testId = "workspace-preparation-retry",
        )
        return
    }
    // The URI handler is read during composition, because CompositionLocals cannot be read inside
    // the click lambda.
    val uriHandler = LocalUriHandler.current
    Banner(
        text = text(StringKeys.nativeOnboardingPreparationSupportFailed),
        tone = BannerTone.Error,
        modifier = Modifier.fillMaxWidth(),
        testId = "workspace-preparation-failed",
    )
    LifeOSButton(
        title = text(StringKeys.nativeOnboardingPreparationContactSupport),
        onClick = remember(uriHandler) { { uriHandler.openUri(SUPPORT_URL) } },
        fullWidth = true,
        testId = "workspace-preparation-support",
    )
}

@Composable
private fun Ready(close: () -> Unit) {
    AuthAppIcon(modifier = Modifier.padding(bottom = Spacing.step4))
    life.lifeos.core.designsystem.LifeOSText(
        text = text(StringKeys.shellPreparationReadyTitle),
        style = TextStyle.Display,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
    )
    life.lifeos.core.designsystem.LifeOSText(
        text = text(StringKeys.shellPreparationReadyBody),
        style = TextStyle.BodyXl,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        color = Palette.inkSecondary,
    )
    // The continue button calls the close action from PreparationActions.
    LifeOSButton(
        title = text(StringKeys.shellPreparationContinue),
        onClick = close,
        fullWidth = true,
        modifier = Modifier.padding(top = Spacing.step3),
        testId = "workspace-preparation-continue",
    )
}

// Reports a height reduced by [overlap] so the following content overlaps the bottom of this element.
private fun Modifier.overlapBelow(overlap: Dp): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    // The reported height is the measured height minus the overlap. For example, 200px tall with a
    // 40px overlap reports 160px, and coerceAtLeast turns a 30px element with the same overlap
    // into 0 instead of a negative height.
    val height = (placeable.height - overlap.roundToPx()).coerceAtLeast(0)
    // Placing at the origin with the full placeable still draws the whole element, so its bottom
    // extends past the reported bounds into the next child.
    layout(placeable.width, height) { placeable.place(0, 0) }
}

/**
 * This is the link opened by the contact-support button in the failed view.
 */
private const val SUPPORT_URL = "https://help.example/support/"
