package life.lifeos.feature.tasks.artifact

import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.artifacts.ArtifactTemplateRun
import life.lifeos.core.artifacts.UiValue
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.navigation.TaskRoute
import life.lifeos.core.observability.Logger

/**
 * Runs the task template's custom action: opens the [TaskRoute] named by the action's
 * roomId and executionId params, or logs a refusal when either is missing.
 */
class TaskTemplateRun(
    private val open: (TaskRoute) -> Unit,
    private val logger: Logger,
) : ArtifactTemplateRun {
    override fun run(
        node: String,
        action: UiActionCustom,
        state: Map<String, UiValue>,
    ) {
        val roomId = action.word("roomId")
        val executionId = action.word("executionId")
        // A missing id is logged and dropped instead of thrown, so nothing is opened.
        if (roomId == null || executionId == null) {
            logger.warning("task_template_refused", mapOf("reason" to "task_missing"))
            return
        }
        open(TaskRoute(roomId, executionId))
    }

    /**
     * Never set here, so it stays null.
     */
    override var busy: String? = null
        private set

    /**
     * Numbers, non-string values and blank strings all count as missing.
     */
    private fun UiActionCustom.word(key: String): String? =
        (params?.get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content?.takeIf(String::isNotBlank)

    companion object {
        const val OPEN_TASK = "OpenTask"
    }
}
