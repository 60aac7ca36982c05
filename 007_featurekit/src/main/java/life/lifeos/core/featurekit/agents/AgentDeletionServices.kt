package life.lifeos.core.featurekit.agents

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.observability.Logger

/**
 * Collaborators for an [AgentDeletionModel]. The detached scope runs the
 * delete call independently of the sheet that started it.
 */
public class AgentDeletionServices(
    public val api: AgentDeletionApi,
    public val logger: Logger,
    public val detached: CoroutineScope,
)
