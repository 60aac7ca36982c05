/*
 * Acts on one site template step: an Ask goes to the controls, AwaitSites loads sites for the
 * card's room, and Refuse logs then refuses.
 */
package life.lifeos.core.artifacts

internal class SiteTemplateAnswer(
    private val context: ArtifactCardContext,
    private val sites: SitePublishing,
    private val controls: SiteControls,
) {
    fun answer(name: String, step: SiteTemplateStep) {
        when (step) {
            is SiteTemplateStep.Ask -> controls.ask(step.question)
            SiteTemplateStep.AwaitSites -> sites.load(context.roomId)
            SiteTemplateStep.Refuse -> {
                // The warning records the artifact id and the refused action name before the
                // template is refused.
                context.services.logger.warning(
                    "site_template_step_refused",
                    mapOf("artifact" to context.artifact.id, "action" to name),
                )
                context.refuseTemplate()
            }
        }
    }
}
