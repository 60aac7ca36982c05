package life.lifeos.core.artifacts

import androidx.compose.runtime.Stable
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.contracts.UiTemplateAction

/**
 * Runs a template's site actions: publish and unpublish are turned into the
 * matching [SiteTemplateStep], anything else is refused, and the step is
 * handed to [take].
 */
@Stable
internal class SiteTemplateRun(
    private val view: SiteView,
    private val load: RoomSitesLoad?,
    override val busy: String?,
    private val take: (node: String, action: UiActionCustom, next: SiteTemplateStep) -> Unit,
) : ArtifactTemplateRun {

    override fun run(node: String, action: UiActionCustom, state: Map<String, UiValue>) {
        val next = when {
            // Publish depends on the room's loaded sites, while withdraw depends only on the
            // current phase.
            UiTemplateAction.of(action.name) == UiTemplateAction.PublishSite ->
                SiteTemplateSteps.publish(action, load)

            UiTemplateAction.of(action.name) == UiTemplateAction.UnpublishSite ->
                SiteTemplateSteps.withdraw(action, view.phase)

            else -> SiteTemplateStep.Refuse
        }
        // Refused steps are passed on too, so the callback decides what a refusal does.
        take(node, action, next)
    }
}
