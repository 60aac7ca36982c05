package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.voicemode.VoiceMiniCards
import life.lifeos.core.featurekit.voicemode.reveal
import life.lifeos.core.featurekit.voicemode.showsMini
import life.lifeos.core.featurekit.voicemode.VoiceMini
import life.lifeos.core.shell.navigation.ShellColumn
import life.lifeos.core.shell.navigation.ShellStage

/**
 * Whether the shell's menu surface is open. The list-hosted voice mini
 * ([VoiceMiniInList]) yields to an open menu.
 */
val LocalShellMenuOpen = compositionLocalOf { false }

/**
 * Does the list surface host the voice mini right now? Never while a menu is
 * open. On a single stack only when the stack is at its root with nothing
 * pushed; otherwise whenever the list column is shown.
 */
fun ShellStage.listHostsVoiceMini(
    menuOpen: Boolean,
): Boolean = !menuOpen && if (columns.singleStack) {
    // A single stack hosts the mini only at its root: an empty path and no pushed side.
    snapshot.path.isEmpty() &&
        pushedSide == null
} else {
    // With several columns the mini follows the list column's visibility, regardless of the path.
    columns.shows(ShellColumn.List)
}

/**
 * The voice mini as rendered inside the sheet. A no-op when voice mode isn't
 * wired or the mini shouldn't show for the front route.
 */
@Composable
fun VoiceMiniInSheet(services: AppServices) {
    val center = services.voiceMode ?: return
    val state by center.state.collectAsStateWithLifecycle()
    // Without a navigator, showsMini receives a null front route.
    if (!state.showsMini(services.navigator?.frontRoute)) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Spacing.step4, end = Spacing.step4, bottom = Spacing.step4)
            .testTag("live-agent-mini-sheet"),
    ) {
        VoiceMiniCards(services, inSheet = true)
        VoiceMini(
            center = center,
            open = { center.reveal(services.navigator) },
        )
    }
}

/**
 * The voice mini pinned to the bottom of the list surface. Yields while the
 * sheet is shown or the shell menu is open.
 */
@Composable
fun BoxScope.VoiceMiniInList(services: AppServices) {
    // This returns before collecting state, so nothing is collected when voice mode isn't wired.
    val center = services.voiceMode ?: return
    val state by center.state.collectAsStateWithLifecycle()
    // The mini yields to the sheet and to an open menu. A null navigator counts as no sheet shown,
    // so only showsMini and the menu flag can hide it then.
    val hidden = !state.showsMini(services.navigator?.frontRoute) ||
        services.navigator?.sheetShown == true ||
        LocalShellMenuOpen.current
    if (hidden) return
    val phone = !LocalListPaneMode.current.isPanel
    // On phones the end inset leaves room for the large icon button beside the mini.
    val place = if (phone) {
        Modifier.padding(
            start = Spacing.step4,
            end = Spacing.step4 + Metrics.iconButtonSizeLg + Spacing.step3,
            bottom = Spacing.step4,
        )
    } else {
        Modifier.padding(Spacing.step3)
    }
    // The mini is pinned to the bottom of the enclosing Box, full width.
    Column(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .then(place),
    ) {
        // inSheet is left at its default here, unlike the sheet variant.
        VoiceMiniCards(services)
        VoiceMini(
            center = center,
            open = { center.reveal(services.navigator) },
        )
    }
}
