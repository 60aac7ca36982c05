package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.ArtifactPreviewUnavailable
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * An artifact as a file card on the shared card frame, titled with the standard open label.
 */
@Composable
internal fun ArtifactStubCard(origin: ArtifactViewing) = ArtifactFileCard(origin, text(StringKeys.conversationArtifactsOpenOpen))

/**
 * The baseline file card, reusable by any surface that shows one file: one shared headline over at
 * most one cover — a page or an excerpt — or, when the cover is a notice, the reason there is no
 * preview.
 */
@Composable
fun ArtifactFileCard(origin: ArtifactViewing, openTitle: String, modifier: Modifier = Modifier) {
  val localizer = LocalLocalizer.current
  val artifact = origin.artifact
  val facts = rememberArtifactFacts(origin)
  val headline = ArtifactHeadline(
    mark = ArtifactFileKind.of(artifact.name, artifact.mime).icon,
    title = ArtifactCaption.title(artifact, localizer),
    caption = ArtifactCaption.of(artifact, facts, localizer),
  )
  // Rebuilt whenever the origin, headline or open title changes, so the frame never acts on a
  // stale target or shows an old label.
  val spec = remember(origin, headline, openTitle) { ArtifactFrameSpec(ArtifactActionTarget(origin), headline, openLabel = openTitle) }
  // The cover depends only on the artifact, so it is worked out again only when the artifact
  // changes.
  val cover = remember(artifact) { FileCover.of(artifact) }
  ArtifactCardFrame(spec, modifier, cover = {
    if (cover == FileCover.Page || cover == FileCover.Excerpt) {
      // Only a page is set off from the headline by a hairline.
      if (cover == FileCover.Page) Hairline()
      ArtifactPreviewView(artifact, origin.roomId)
    }
  }) {
    // A notice goes in the body rather than the preview slot, so a card shows either a preview or
    // a notice, never both.
    if (cover == FileCover.Notice) PreviewNotice(artifact)
  }
}

/** Shows why this artifact has no preview; shows nothing when a preview is available. */
@Composable
internal fun PreviewNotice(artifact: RoomArtifact) {
  // Any preview that is not unavailable ends here, and nothing is drawn.
  val unavailable = artifact.preview as? ArtifactPreviewUnavailable ?: return
  ArtifactNotice(text(ArtifactCaption.previewUnavailable(unavailable.reason)))
}

/** A card's notice line: muted text inset like the headline above it. */
@Composable
private fun ArtifactNotice(text: String) {
  LifeOSText(
    text,
    TextStyle.BodyS,
    modifier = Modifier.padding(Spacing.step3).testTag("artifact-preview-notice"),
    color = Palette.inkMuted,
  )
}
