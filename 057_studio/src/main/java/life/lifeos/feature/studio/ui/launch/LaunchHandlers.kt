package life.lifeos.feature.studio.ui.launch

import kotlinx.coroutines.CoroutineScope
import life.lifeos.feature.studio.model.GenerationDraft
import life.lifeos.feature.studio.model.LastLaunch

/**
 * Handlers for the launch actions.
 */
public class LaunchHandlers(
    public val scope: CoroutineScope,
    public val launch: LastLaunch,
    public val onRelaunch: (GenerationDraft) -> Unit,
)
