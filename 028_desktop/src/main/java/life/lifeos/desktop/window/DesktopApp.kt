/*
 * Builds the main window and the optional tray as composables bound to the composition root's
 * window model. The saved frame is read once and fitted onto the screens attached now. While the
 * window lives, a snapshot flow of position, size, placement and minimized state is filtered and
 * handed to a saver that persists it. Focus and minimizing go back to the model, and raise
 * requests come from the model as a flow. The tray's tooltip and menu are derived from several
 * flows collected into Compose state.
 */
package life.lifeos.desktop.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.isTraySupported
import androidx.compose.ui.window.rememberWindowState
import kotlinx.coroutines.flow.emptyFlow
import life.lifeos.core.designsystem.BrandIconPainter
import life.lifeos.core.designsystem.LifeOSColors
import life.lifeos.core.shell.ui.RootView
import life.lifeos.core.strings.StringKeys
import life.lifeos.desktop.DesktopBuildConfig
import life.lifeos.desktop.DesktopComposition

/**
 * The app's window and tray. The window opens at the frame saved last time, fitted onto the
 * screens attached now, and saves its frame as it moves; it reports focus and minimizing to the
 * window model and hands key presses to the voice hotkey. Closing it hides it to the tray where
 * there is one, and quits where there is none.
 */
@Composable
fun DesktopApp(
    scope: ApplicationScope,
    composition: DesktopComposition,
    onRequestExit: () -> Unit,
) {
    val model = composition.window
    // remember keeps the file read and the screen fitting to the first composition, and later
    // recompositions reuse the result.
    val restored = remember { FrameRestore.of(composition.frameFiles.readFrame(), ScreenLayout.current()) }
    val state = rememberWindowState(
        placement = if (restored.maximized) WindowPlacement.Maximized else WindowPlacement.Floating,
        position = restored.position,
        size = restored.size,
    )
    val icon = remember { BrandIconPainter(LifeOSColors.of(false)) }
    // Visibility follows the model's shown flow and starts as true until the flow first emits.
    val shown by produceState(true, model) { model.shown.collect(ShownCollector(this)) }

    if (isTraySupported) {
        AppTray(scope, composition, icon, onRequestExit)
    }

    // With a tray, closing only hides the window through the model and the process lives on.
    // Without a tray, closing asks to exit.
    Window(
        onCloseRequest = if (isTraySupported) model::hide else onRequestExit,
        state = state,
        visible = shown,
        title = DesktopBuildConfig.DISPLAY_NAME,
        icon = icon,
        onPreviewKeyEvent = composition.voice::onWindowKey,
    ) {
        // Keyed on Unit, so the AWT minimum size is set once, when the window first composes.
        LaunchedEffect(Unit) { window.minimumSize = WindowFrame.awtMinimum() }
        LaunchedEffect(model) { model.raiseRequests.collect(RaiseWindow(state, this@Window)) }

        val focused = LocalWindowInfo.current.isWindowFocused
        // Keyed on both values, so the model hears every change of focus or minimizing, plus once
        // at start.
        LaunchedEffect(focused, state.isMinimized) { model.update(focused, state.isMinimized) }

        LaunchedEffect(state) {
            // The tracker starts from the restored floating frame. That frame is null when the
            // saved one lay off every attached screen.
            SpecifiedFrameFlow(
                snapshotFlow {
                    Frame(state.position, state.size, state.placement == WindowPlacement.Maximized, state.isMinimized)
                },
            ).collect(FrameSaver(FrameTracker(restored.floatingFrame()), composition))
        }

        RootView(composition.shell, onDarkTheme = {})
    }
}

/** The tray icon: a badge count of rooms asking for attention, show, voice and quit. */
@Composable
private fun AppTray(
    scope: ApplicationScope,
    composition: DesktopComposition,
    icon: BrandIconPainter,
    onRequestExit: () -> Unit,
) {
    val services = composition.shell.services
    val localizer = services.localizer
    // Each flag starts false and the count starts at zero until its flow emits, so the voice item
    // starts disabled.
    val signedIn by produceState(false) { composition.shell.lifecycle.phase.collect(SignedInCollector(this)) }
    val served by produceState(false) { services.features.features.collect(ServedCollector(this)) }
    // Without voice mode the flow is empty, so talking stays false and only sign-in plus the
    // served feature can enable the item.
    val talking by produceState(false) { (services.voiceMode?.state ?: emptyFlow()).collect(TalkingCollector(this)) }
    val attention by produceState(0) { services.rooms.rooms.collect(AttentionCounter(this, services)) }
    val show = remember { AppTrayShow(composition.window) }
    val toggleVoice = remember { AppTrayToggleVoice(composition.voice) }
    // A talk in progress can always be ended; a new one needs a signed-in user and the server's
    // voice mode.
    val voice = VoiceTrayItem(
        label = localizer.text(if (talking) StringKeys.voiceModeActionEnd else StringKeys.voiceModeBarTitle),
        enabled = talking || (signedIn && served),
    )

    with(scope) {
        // The tooltip appends the count only when it is above zero. For example, three rooms
        // asking for attention give the display name followed by (3).
        Tray(
            icon = icon,
            state = composition.tray,
            tooltip = if (attention > 0) "${DesktopBuildConfig.DISPLAY_NAME} ($attention)" else DesktopBuildConfig.DISPLAY_NAME,
            onAction = composition::trayClicked,
            menu = {
                Item(composition.openLabel(), onClick = show)
                Item(voice.label, enabled = voice.enabled, onClick = toggleVoice)
                Item(localizer.text(StringKeys.commonClose), onClick = onRequestExit)
            },
        )
    }
}
