package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import life.lifeos.core.session.SessionPhase

/**
 * The top-level screen switch: the upgrade screen when this build must be updated, otherwise the
 * screen of the current phase. Except while a session is restoring, [RootScreens.ready] is called
 * once the composition is applied.
 */
@Composable
fun RootScreen(phase: SessionPhase, upgradeRequired: Boolean, screens: RootScreens) {
    when {
        // Upgrade takes precedence over every phase, Restoring included.
        upgradeRequired -> screens.Upgrade()
        else -> screens.Phase(phase)
    }
    if (upgradeRequired || phase !is SessionPhase.Restoring) {
        // SideEffect runs after each applied recomposition, so ready can be called repeatedly.
        SideEffect(screens::ready)
    }
}
