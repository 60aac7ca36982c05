/*
 * Navigation target for one scenario, keyed by room and job IDs, with managing allowed by default.
 */
package life.lifeos.core.navigation

data class ScenarioRoute(
    val roomId: String,
    val jobId: String,
    val agentId: String? = null,
    val agentName: String? = null,
    val groupTitle: String? = null,
    val canManage: Boolean = true,
) : Route
