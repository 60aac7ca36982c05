/*
 * Offers a Compose site template that accepts only the publish-site and unpublish-site actions and
 * reuses UiTreeCatalog's wrappers as its trusted set. It hands running to rememberSiteTemplateRun
 * and drawing to SiteTemplateFrame.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.UiTemplateAction

/** Native template for publishing and unpublishing sites. */
object SiteTemplate {
    /**
     * Holds the actions' raw strings, so matching is done on strings rather than on
     * UiTemplateAction values.
     */
    val actions: Set<String> = setOf(
        UiTemplateAction.PublishSite.raw,
        UiTemplateAction.UnpublishSite.raw,
    )
    val trusted: Set<String> = UiTreeCatalog.wrappers

    @Composable
    fun run(context: ArtifactCardContext, sites: SitePublishing): ArtifactTemplateRun =
        rememberSiteTemplateRun(context, sites)

    @Composable
    fun Frame(context: ArtifactCardContext, node: UiTrustedNode, modifier: Modifier) {
        SiteTemplateFrame(context, node, modifier)
    }
}
