package life.lifeos.core.shell.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.UpdateGlyph
import life.lifeos.core.designsystem.UpdateGlyphSize
import life.lifeos.core.designsystem.text
import life.lifeos.core.observability.Logger
import life.lifeos.core.shell.UpgradeRoute
import life.lifeos.core.strings.StringKeys

/**
 * The force-upgrade screen.
 *
 * Not dismissible: no close button and no backdrop to tap. The single action sends the user to
 * the platform store page; if no store page can be opened, a generic error toast is shown.
 *
 * @param route the platform store-page opener; null when no upgrade route is wired, in which
 *   case the screen only logs and shows no action.
 * @param versions "current / minimum" versions for the versions line; null hides the line.
 * @param logger the observability logger.
 */
@Composable
public fun UpgradeScreen(
    route: UpgradeRoute?,
    versions: UpgradeVersions?,
    logger: Logger,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .padding(Spacing.step6),
        contentAlignment = Alignment.Center,
    ) {
        // The max width keeps the content at form width on wide screens while the outer Box
        // centres it.
        Column(
            modifier = Modifier
                .widthIn(max = LayoutMetrics.formMaxWidth)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) makes this column take all height left over by the action, so the text
            // block centres in that space and the button sits at the bottom.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Spacing.step4, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                UpdateGlyph(size = UpdateGlyphSize.Hero)
                LifeOSText(
                    text(StringKeys.nativeUpgradeTitle),
                    TextStyle.Display,
                    color = Palette.ink,
                    textAlign = TextAlign.Center,
                )
                LifeOSText(
                    text(StringKeys.nativeUpgradeMessage),
                    TextStyle.Body,
                    color = Palette.inkSecondary,
                    textAlign = TextAlign.Center,
                )
                if (versions != null) {
                    VersionsLine(versions)
                }
            }
            UpgradeAction(route = route, logger = logger)
        }
    }
}

@Composable
private fun VersionsLine(versions: UpgradeVersions) {
    LifeOSText(
        text = text(
            StringKeys.nativeUpgradeVersions,
            mapOf("current" to versions.current, "minimum" to versions.minimum),
        ),
        style = TextStyle.CaptionRegular,
        modifier = Modifier.testTag("upgrade-versions"),
        color = Palette.inkMuted,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun UpgradeAction(
    route: UpgradeRoute?,
    logger: Logger,
) {
    if (route == null) {
        // LaunchedEffect(Unit) logs once when this enters composition rather than on every
        // recomposition; returning early leaves the screen with no action at all.
        LaunchedEffect(Unit) { logger.warning("upgrade_route_absent") }
        return
    }
    LifeOSButton(
        title = text(StringKeys.nativeUpgradeAction),
        testId = "upgrade-open-store",
        fullWidth = true,
        onClick = rememberUpgradeOpener(route, logger),
    )
}

/**
 * Remembers the click handler that opens the store page; when the route refuses, it logs and
 * shows an error toast instead of failing.
 */
@Composable
public fun rememberUpgradeOpener(route: UpgradeRoute, logger: Logger): () -> Unit {
    val toasts = LocalToastCenter.current
    // text() is composable and cannot run inside the click handler, so the error string is
    // resolved here, during composition, and captured by the lambda.
    val unavailable = text(StringKeys.errorUnknown)
    // Keying on toasts and unavailable rebuilds the handler when the toast center or the resolved
    // string changes; without them a click could show stale text or use a stale toast center.
    return remember(route, logger, toasts, unavailable) {
        {
            // open() returning false means no store page could be opened.
            if (!route.open()) {
                logger.warning("upgrade_page_unavailable")
                // The toast center may be null; then the failure is only logged and the user sees
                // nothing.
                toasts?.show(unavailable, ToastCenter.Kind.Error)
            }
        }
    }
}
