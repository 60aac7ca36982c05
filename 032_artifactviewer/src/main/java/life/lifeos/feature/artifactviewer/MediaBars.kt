/*
 * Draws the overlay bars of the full-screen media viewer for the page currently shown. MediaTopBar
 * holds the close button, the page counter, an optional byline and the "⋯" menu. MediaBottomBar
 * resolves the page's origin through model.viewingAt(page). It shows MediaActionsBar, which holds
 * the caption, seek row, shared action buttons and an optional ask button. Once model.asking is
 * set, MediaBottomBar shows the ask bar in its place. Screen-edge insets and centering change when
 * LifeOSTheme.typeScale is not TypeScale.Base.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.TypeScale
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.StringKeys

/**
 * Long captions stop at three lines and end with an ellipsis, so they cannot push the seek row and
 * action strip far up over the media.
 */
private const val CAPTION_LINES = 3

/**
 * The top bar: close, X/Y, the source byline, and the "⋯" menu.
 */
@Composable
internal fun MediaTopBar(
    model: MediaViewerModel,
    page: Int,
    line: MediaMessageLine,
    menu: MediaMenu,
) {
    // The gradient fades from scrim at the top to transparent, which keeps the light panelInk text
    // readable over bright media. The background comes before statusBarsPadding, so the gradient
    // runs under the status bar while the content sits below it.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Palette.scrim, Color.Transparent)))
                .statusBarsPadding()
                .heightIn(min = Metrics.mediaViewerBarHeight)
                .padding(horizontal = mediaBarInset()),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Closing goes through the menu's presenter, so the close button and the menu act on the
        // same viewer.
        IconButton(
            IconName.CLOSE,
            text(StringKeys.commonClose),
            testId = "media-viewer-close",
            onClick = menu.presenter::closeFullScreen,
            tint = Palette.panelInk,
        )
        // The weight lets this column fill the width between the close button and the menu. The
        // page index is zero-based, so page 0 of 5 items reads as index 1, count 5.
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            // "X of Y" counter.
            LifeOSText(
                text(StringKeys.nativeMediaViewerCounter, mapOf("index" to (page + 1), "count" to model.items.size)),
                TextStyle.TitleS,
                modifier = Modifier.testTag("media-viewer-counter"),
                color = Palette.panelInk,
            )
            // With no byline the column holds only the counter. A byline is kept to one ellipsized
            // line so the bar height stays steady.
            line.byline?.let {
                LifeOSText(
                    it,
                    TextStyle.BodyS,
                    modifier = Modifier.testTag("media-viewer-byline"),
                    color = Palette.panelInk,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The "⋯" menu, anchored to this bar.
        MediaMoreMenu(model.viewingAt(page), menu)
    }
}

/**
 * The bottom bar: the action bar, or — in ask mode — the ask bar.
 */
@Composable
internal fun MediaBottomBar(
    model: MediaViewerModel,
    page: Int,
    line: MediaMessageLine,
    services: AppServices,
) {
    // Both branches act on the artifact shown on this page.
    val origin = model.viewingAt(page)
    val artifacts = services.artifacts.services
    // The ask button's lambda below sets this flag, which makes this branch show the ask bar in
    // place of the action bar.
    if (model.asking) {
        // In ask mode the ask bar takes the place of the action bar.
        Box(modifier = Modifier.navigationBarsPadding().imePadding(), contentAlignment = Alignment.TopStart) {
            val ask = rememberOverlayAskModel(origin, services)
            // Sending a question closes the full-screen viewer through the artifacts presenter.
            AskBar(ask, services, onSent = artifacts.presenter::closeFullScreen)
        }
    } else {
        // The room can be null for an unknown roomId. The == true check treats null the same as a
        // room without an agent, which leaves onAsk null and hides the ask button.
        val room = services.rooms.room(origin.roomId)
        // The outer braces are the if branch and the inner braces are the lambda itself, so ask
        // has the type (() -> Unit)?.
        val ask = if (room?.hasAgent == true) { { model.asking = true } } else null
        MediaActionsBar(
            target =
                ViewerActionTarget(
                    origin = origin,
                    area = ViewerArea.Media,
                    handlers = rememberViewerHandlers(origin, services.rooms.room(origin.roomId), services),
                ),
            line = line,
            artifacts = artifacts,
            onAsk = ask,
        )
    }
}

/**
 * The viewer's action bar: the caption, the seek row, the shared action strip
 * over the artifact [target], plus "ask" when [onAsk] is set.
 */
@Composable
internal fun MediaActionsBar(
    target: ViewerActionTarget,
    line: MediaMessageLine,
    artifacts: ArtifactServices,
    onAsk: (() -> Unit)?,
) {
    // At larger type scales the bar centers its content.
    val accessible = LifeOSTheme.typeScale != TypeScale.Base
    // This gradient runs the other way from the top bar's, fading to scrim at the bottom.
    // navigationBarsPadding keeps the buttons clear of the system navigation area.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Palette.scrim)))
                .navigationBarsPadding()
                .padding(horizontal = mediaBarInset(), vertical = Spacing.step5),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = if (accessible) Alignment.CenterHorizontally else Alignment.Start,
    ) {
        // The caption row is only drawn when the message line has a caption.
        line.caption?.let {
            LifeOSText(
                it,
                TextStyle.BodyXl,
                modifier = Modifier.testTag("media-viewer-caption"),
                color = Palette.panelInk,
                textAlign = if (accessible) TextAlign.Center else null,
                maxLines = CAPTION_LINES,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The seek row takes the page's origin and the shared playback service.
        VideoSeekRow(target.origin, artifacts.playback)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement =
                if (accessible) {
                    // At larger type scales the action buttons and the ask button form one
                    // centered group with a fixed gap.
                    Arrangement.spacedBy(Spacing.step3, Alignment.CenterHorizontally)
                } else {
                    // At the base scale the first child, the action buttons, sits at the start and
                    // the ask button sits at the end.
                    Arrangement.SpaceBetween
                },
        ) {
            ViewerActionButtons(target, artifacts.presenter, tint = Palette.panelInk)
            // onAsk is non-null only when MediaBottomBar found a room with an agent.
            if (onAsk != null) {
                LifeOSButton(
                    text(StringKeys.nativeMediaViewerAsk),
                    "media-viewer-ask",
                    onClick = onAsk,
                    kind = ButtonKind.Secondary,
                    size = ButtonSize.Compact,
                )
            }
        }
    }
}

/** Screen-edge inset for the media bars; wider at larger type scales. */
@Composable
private fun mediaBarInset(): Dp =
    if (LifeOSTheme.typeScale == TypeScale.Base) Spacing.step4 else Spacing.step5
