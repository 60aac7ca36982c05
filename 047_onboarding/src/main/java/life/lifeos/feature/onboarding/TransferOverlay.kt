package life.lifeos.feature.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.OnboardingStage
import life.lifeos.core.designsystem.Palette

/** Z-index that draws the transfer overlay above the rest of the UI. */
private const val TRANSFER_Z_INDEX = 25f

/**
 * Full-screen overlay that hosts [MemoryTransferScreen] while onboarding is at the
 * transfer stage and the services report ready.
 */
@Composable
fun TransferOverlay(services: OnboardingServices, model: TransferModel) {
    val onboarding by services.session.state.collectAsStateWithLifecycle()
    val ready by services.readiness.collectAsStateWithLifecycle()
    // Placed before the early return so followStage keeps running while the overlay is hidden; it
    // restarts only when model changes or this composable leaves composition.
    LaunchedEffect(model) { model.followStage() }
    // A null session state hides the overlay too.
    if (onboarding?.stage != OnboardingStage.Transfer || !ready) return
    // Sitting after the return, this effect starts afresh each time the stage and readiness checks
    // pass again, so shown() then open() repeat on every reappearance.
    LaunchedEffect(model) {
        model.shown()
        model.open()
    }
    Box(
        Modifier
            .fillMaxSize()
            .zIndex(TRANSFER_Z_INDEX)
            .background(Palette.surface)
            // An empty pointer handler makes this root the hit target, so nothing
            // beneath it receives input.
            .pointerInput(Unit) { }
            .testTag("memory-transfer")
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) { MemoryTransferScreen(services, model) }
}
