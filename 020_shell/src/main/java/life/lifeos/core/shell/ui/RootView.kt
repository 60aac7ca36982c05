package life.lifeos.core.shell.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.artifacts.ArtifactPresentationHost
import life.lifeos.core.artifacts.LocalArtifactRenderers
import life.lifeos.core.designsystem.KitLog
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.exposeTestTags
import life.lifeos.core.designsystem.ToastHost
import life.lifeos.core.designsystem.LocalKitLog
import life.lifeos.core.designsystem.LocalWriteGate
import life.lifeos.core.featurekit.connection.ConnectionPhase
import life.lifeos.core.featurekit.connection.LocalConnectionPhase
import life.lifeos.core.featurekit.connection.LocalConnectionRecovery
import life.lifeos.core.featurekit.connectors.ConnectorForeground
import life.lifeos.core.featurekit.consent.AiConsentDialog
import life.lifeos.core.featurekit.drag.ChatDrag
import life.lifeos.core.featurekit.drag.ChatDragLayer
import life.lifeos.core.featurekit.drag.LocalChatDrag
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalTimeFormat
import life.lifeos.core.featurekit.rememberAppTimeFormat
import life.lifeos.core.session.SessionPhase
import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.shell.navigation.Pane

/// The app root: resolves locale, theme and connection state and hosts the
/// session phase screens inside the theme.
@Composable
fun RootView(
    composition: ShellComposition,
    onDarkTheme: (Boolean) -> Unit,
    onContentReady: () -> Unit = {},
) {
    val services = composition.services
    val explicitLocale by services.preferences.explicitLocale.collectAsStateWithLifecycle()
    val preference by services.preferences.theme.collectAsStateWithLifecycle()
    val accent by services.preferences.accent.collectAsStateWithLifecycle()
    val phase by composition.lifecycle.phase.collectAsStateWithLifecycle()
    // The updates flow is created once per services instance; calling updates() on each
    // recomposition would start a new collection every time.
    val upgradeRequired by remember(services) { services.upgrade.updates() }
        .collectAsStateWithLifecycle()
    val connection by services.connection.phase.collectAsStateWithLifecycle()
    // Read during composition so a system locale change becomes a key for the localizer.
    val systemLocale = systemLocaleKey()
    // Re-read the localizer whenever the explicit or the system locale changes.
    val localizer = remember(explicitLocale, systemLocale) { services.localizer }
    // Dark / light follows the system until the user picks explicitly.
    val dark = preference.darkTheme ?: isSystemInDarkTheme()
    // One ChatDrag per root, shared by LocalChatDrag below and ChatDragLayer, so the drag state
    // and its layer always agree.
    val chatDrag = remember { ChatDrag() }

    // Report the resolved light / dark to the hosting window.
    LaunchedEffect(dark) { onDarkTheme(dark) }
    // Set up outside the theme and providers, so it cannot read any of the locals provided below.
    ConnectorForeground(services.connectorBrowser)
    // Wrap the whole phase content (root sheets / covers included) in the theme.
    LifeOSTheme(localizer, composition.imageLoader, darkTheme = dark, accent = accent) {
        // Shell services for everything below; the write gate stays open unless
        // the connection is waiting for the network.
        CompositionLocalProvider(
            LocalAppServices provides services,
            LocalArtifactRenderers provides services.artifacts,
            LocalKitLog provides remember(services) { KitLog(services.logger) },
            LocalChatDrag provides chatDrag,
            LocalTimeFormat provides rememberAppTimeFormat(services),
            LocalConnectionPhase provides connection,
            LocalWriteGate provides (connection != ConnectionPhase.WaitingForNetwork),
            LocalConnectionRecovery provides services.connectionRecovery,
        ) {
            ToastHost(services.toasts, modifier = Modifier.fillMaxSize().background(Palette.canvas).exposeTestTags()) {
                // Keyed on both composition and onContentReady, so a caller passing a fresh lambda
                // on each recomposition rebuilds the screens.
                val screens = remember(composition, onContentReady) {
                    ShellRootScreens(composition, onContentReady)
                }
                RootScreen(
                    phase = phase,
                    upgradeRequired = upgradeRequired,
                    screens = screens,
                )
                ArtifactPresentationHost(services.artifacts.services.presenter)
                // Inside the theme + toast-host scope so the consent dialog is themed.
                AiConsentDialog(services.aiConsent)
                // Added after the screens, the artifact host and the consent dialog, and given the
                // same ChatDrag instance the screens read.
                ChatDragLayer(chatDrag)
            }
        }
    }
}

/// The signed-out / signed-in swap: no transition on the way out of restoring,
/// a fade for every later phase swap.
@Composable
internal fun PhaseContent(composition: ShellComposition, phase: SessionPhase) {
    // Content is keyed by the phase class, so a SignedIn update that only changes the user keeps
    // the same slot and does not crossfade.
    AnimatedContent(
        targetState = phase,
        transitionSpec = {
            // No transition out of restoring; later swaps crossfade.
            if (initialState is SessionPhase.Restoring) {
                // The splash leaves at once, with no fade, and the first real phase appears
                // immediately.
                EnterTransition.None togetherWith ExitTransition.None
            } else {
                fadeIn(Motion.ease()) togetherWith
                    fadeOut(Motion.ease())
            }
        },
        label = "session-phase",
        contentKey = { it::class },
    ) { current ->
        when (current) {
            SessionPhase.Restoring -> SplashView()
            // The sign-in screen fills the pane-inset area of the whole window, anchored at the
            // top start.
            SessionPhase.SignedOut -> Box(Modifier.fillMaxSize().paneInsets(Pane.Whole), Alignment.TopStart) {
                composition.signInScreen().invoke()
            }
            is SessionPhase.SignedIn -> MainShell(composition, current.user)
        }
    }
}
