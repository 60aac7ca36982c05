/*
 * Renders one room artifact type, chosen at construction, by mapping the stored file's
 * FileCardKind to a matching card composable. For every type except "file", it also exposes the
 * SiteTemplate actions, trusted set and run hook. The site card and the template run both use the
 * same SitePublishing instance passed in.
 */
package life.lifeos.feature.fileartifact

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.artifacts.ArtifactAudioCard
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactCodeCard
import life.lifeos.core.artifacts.ArtifactFileCard
import life.lifeos.core.artifacts.ArtifactImageCard
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.ArtifactSiteCard
import life.lifeos.core.artifacts.ArtifactVideoCard
import life.lifeos.core.artifacts.SitePublishing
import life.lifeos.core.artifacts.SiteTemplate
import life.lifeos.core.artifacts.UiTrustedNode
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The file artifact's renderer, one per accepted room type ("file", "site",
 * "deck", "page"). [Card] branches on the stored file's [FileCardKind].
 *
 * Framed types (every type but "file") additionally run the [SiteTemplate]
 * UI template; plain files stay template-free.
 */
class FileRenderer(
    override val type: String,
    private val sites: SitePublishing,
) : ArtifactRenderer {
    override val maxSchemaVersion = 1

    /**
     * Fixed at construction: "site", "deck" and "page" give true, "file" gives false.
     */
    private val framed = type != "file"

    override val templateActions = if (framed) SiteTemplate.actions else emptySet()

    override val templateTrusted = if (framed) SiteTemplate.trusted else emptySet()

    /**
     * Returns null for "file", so no template runs for plain files.
     */
    @Composable
    override fun templateRun(context: ArtifactCardContext) =
        if (framed) SiteTemplate.run(context, sites) else null

    /**
     * Does not check framed; it delegates to SiteTemplate.Frame for every type.
     */
    @Composable
    override fun TrustedField(context: ArtifactCardContext, node: UiTrustedNode, modifier: Modifier) =
        SiteTemplate.Frame(context, node, modifier)

    @Composable
    override fun Card(context: ArtifactCardContext) {
        // The kind is recomputed from context.artifact on each composition, so a video whose
        // display is not playable falls through to the generic file card.
        when (FileCardKind.of(context.artifact)) {
            FileCardKind.Audio -> ArtifactAudioCard(context.origin)
            FileCardKind.Site -> ArtifactSiteCard(context, sites)
            FileCardKind.Code -> ArtifactCodeCard(context.origin)
            FileCardKind.Image -> ArtifactImageCard(context.origin)
            FileCardKind.Video -> ArtifactVideoCard(context.origin)
            // Only the generic card gets a label, the localized open text looked up through text.
            FileCardKind.File -> ArtifactFileCard(context.origin, text(StringKeys.conversationArtifactsOpenOpen))
        }
    }
}
