package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The card the conversation shows for a site: the shared artifact frame with a
 * headline, then the site's cover as the inline preview. Tapping the preview
 * opens the artifact through the presenter.
 */
@Composable
public fun ArtifactDeckCard(context: ArtifactCardContext) {
    val localizer = LocalLocalizer.current
    val artifact = context.artifact
    // The returned state can lack a cover, which is why the title below falls back to the caption.
    val cover = rememberSiteCover(context)
    val facts = rememberArtifactFacts(context.origin)
    // Prefer the cover's title; fall back to the artifact's caption title
    // while the cover has none.
    val title = cover.cover?.title ?: ArtifactCaption.title(artifact, localizer)
    val headline = ArtifactHeadline(
        mark = IconName.TEMPLATE,
        title = title,
        caption = ArtifactCaption.deck(artifact, facts, localizer),
    )
    // Keyed on every input the spec reads, so a changed origin, member list or headline rebuilds
    // the frame spec instead of keeping a stale one.
    val target = remember(context.origin, context.members, headline) {
        val act = ArtifactActionTarget(context.origin, context.members)
        ArtifactFrameSpec(act, headline)
    }
    // Uses the same title as the headline, including the caption fallback, so the click label read
    // to assistive services matches the visible title.
    val openLabel = localizer.text(StringKeys.conversationArtifactsSiteOpenLabel, mapOf("name" to title))
    ArtifactCardFrame(
        spec = target,
        cover = {
            Hairline()
            val open = remember(context) { { context.services.presenter.open(context.origin, context.members) } }
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(Metrics.artifactCardPreviewHeight)
                    .clickable(onClickLabel = openLabel, role = Role.Button, onClick = open)
                    .testTag("artifact-site-open"),
                contentAlignment = Alignment.TopStart,
            ) { SiteCoverView(cover) }
        },
    )
}
