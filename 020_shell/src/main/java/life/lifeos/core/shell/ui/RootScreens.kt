package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import life.lifeos.core.session.SessionPhase

/**
 * The screens RootScreen composes, supplied by the caller.
 */
interface RootScreens {
    /** The screen for the given session phase. */
    @Composable
    fun Phase(phase: SessionPhase)

    /** Shown when this build has to be upgraded. */
    @Composable
    fun Upgrade()

    /** Called once the chosen screen has been applied. */
    fun ready()
}
