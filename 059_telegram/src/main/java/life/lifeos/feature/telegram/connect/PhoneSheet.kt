package life.lifeos.feature.telegram.connect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.gutter

/**
 * Hosts the Telegram login flow as a [LifeOSSheet], shown while the model's
 * state says so, with one step of the flow as its content.
 */
@Composable
fun PhoneSheetHost(deps: PhoneSheetDeps) {
    val model = deps.model
    val state by model.state.collectAsStateWithLifecycle()
    // Kept current so a long-lived effect always reports to the latest host.
    val onConnected by rememberUpdatedState(deps.onConnected)
    val outlive = deps.outlive
    // Rebuilt only when the model or scope changes, so the content gets the same actions across
    // recompositions.
    val actions =
        remember(model, outlive) {
            SheetActions(model = model, scope = deps.outlive)
        }

    // Report a finished link to the host.
    LaunchedEffect(model) {
        model.connected.collect { onConnected(it) }
    }

    // Leaving composition clears the model. It launches in `outlive`, since the
    // composition scope is already cancelled by then.
    DisposableEffect(model) {
        onDispose {
            deps.outlive.launch { model.dismiss() }
        }
    }

    // The effects above stay active while the sheet is hidden, so a finished link is still
    // reported and leaving composition still clears the model. Only the countdown below depends on
    // the sheet being shown.
    if (!state.shown) return

    // The countdown restarts whenever the login's id changes.
    val qrId = state.login?.id
    // A null id, when there is no login yet, is also a key. Hiding the sheet removes this effect
    // and cancels the countdown.
    LaunchedEffect(qrId) { model.countDown(deps.sleeper) }

    // Dismissal runs in `outlive` so it finishes even if the sheet leaves composition first.
    // Disposal will then call dismiss again.
    LifeOSSheet(
        onDismiss = { deps.outlive.launch { model.dismiss() } },
        modifier = Modifier.testTag("telegram-login-sheet"),
    ) { PhoneSheetContent(state = state, actions = actions) }
}

@Composable
fun PhoneSheetContent(
    state: PhoneSheetState,
    actions: SheetActions,
) {
    // The horizontal inset follows the current sheet kind, defaulting to a plain sheet.
    val gutter = (LocalSheetKind.current ?: SheetKind.Sheet).gutter
    // One scrollable column holds the current step, tagged by step.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                // Horizontal = the gutter; vertical = StepFrame.introGap.
                .padding(horizontal = gutter, vertical = StepFrame.introGap)
                .testTag(stepTag(state.step)),
        verticalArrangement = Arrangement.spacedBy(StepFrame.stepGap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Both this and `stepTag` match every step, so a new step needs a branch in each.
        when (state.step) {
            SheetStep.Phone -> SheetPhoneStep(state, actions)
            SheetStep.Code -> SheetCodeStep(state, actions)
            SheetStep.Password -> SheetPasswordStep(state, actions)
        }
    }
}

/** The test tag of the sheet content for each step. */
private fun stepTag(step: SheetStep): String =
    when (step) {
        SheetStep.Phone -> "telegram-login-phone"
        SheetStep.Code -> "telegram-login-code"
        SheetStep.Password -> "telegram-login-password"
    }
