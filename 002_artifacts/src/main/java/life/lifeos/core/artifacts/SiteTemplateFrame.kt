/*
 * Draws a template card framed at the aspect ratio SiteFraming gives for the node, or draws
 * nothing and refuses the template when it gives none. A clipped, clickable box hosts either a
 * document tree cover or an HTML cover. The HTML cover itself chooses between an on-device site
 * view and a server preview image.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.LocalDarkTheme
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.strings.StringKeys

/**
 * The card face for a framed template view. When [SiteFraming] yields no
 * aspect ratio for the node, the template is refused instead of drawn.
 */
@Composable
fun SiteTemplateFrame(context: ArtifactCardContext, node: UiTrustedNode, modifier: Modifier) {
  val aspect = SiteFraming.aspect(node, context.artifact)
  if (aspect == null) {
    // Keying the effect on node.id makes the warning and refusal run once per node rather than on
    // every recomposition. The early return leaves this composable with no content.
    LaunchedEffect(node.id) {
      context.services.logger.warning(
        "site_template_frame_refused",
        mapOf("artifact" to context.artifact.id, "node" to node.id),
      )
      context.refuseTemplate()
    }
    return
  }

  // The whole cover opens the artifact's viewer and is clipped to the card shape.
  val i18n = LocalLocalizer.current
  val openLabel =
    i18n.text(
      StringKeys.conversationArtifactsSiteOpenLabel,
      mapOf("name" to ArtifactCaption.title(context.artifact, i18n)),
    )
  // Document views and HTML frames get separate test tags, though they share the same box.
  val testTag = if (node is UiTrustedNode.DocumentView) "ui-document-cover" else "ui-html-frame-cover"

  Box(
    modifier =
      modifier
        .fillMaxWidth()
        .aspectRatio(aspect)
        .clip(CardShape)
        .clickable(
          onClickLabel = openLabel,
          role = Role.Button,
        ) { context.services.presenter.open(context.origin, context.members) }
        .testTag(testTag),
  ) {
    // Only document views whose artifact passes DocumentFace.drawsTree get the tree cover.
    // HtmlCover is handed to it as a lambda, and every other case draws HtmlCover directly.
    if (node is UiTrustedNode.DocumentView && DocumentFace.drawsTree(context.artifact)) {
      DocumentTreeCover(context) { HtmlCover(context) }
    } else {
      HtmlCover(context)
    }
  }
}

// Draws the site cover on the device, or the server-rendered preview image.
@Composable
private fun HtmlCover(context: ArtifactCardContext) {
  // The same remembered cover decides the branch and is what SiteCoverView draws.
  val cover = rememberSiteCover(context)
  when (FrameCover.of(cover, context.artifact)) {
    FrameCover.Device -> SiteCoverView(cover)
    FrameCover.ServerPreview ->
      ArtifactImage(
        source =
          RemoteImageSource.preview(
            context.artifact,
            context.roomId,
            LocalDarkTheme.current,
          ),
        modifier = Modifier.fillMaxSize(),
      )
  }
}
