/*
 * Draws the email-draft artifact as a card frame with a mail icon, a localized title, an empty
 * caption, no actions and an empty cover. The frame spec is remembered, so it is rebuilt only when
 * the origin or headline changes.
 */
package life.lifeos.feature.emailartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.artifacts.ArtifactActionSet
import life.lifeos.core.artifacts.ArtifactActionTarget
import life.lifeos.core.artifacts.ArtifactCardFrame
import life.lifeos.core.artifacts.ArtifactFrameSpec
import life.lifeos.core.artifacts.ArtifactHeadline
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Placeholder card for an email draft artifact. */
@Composable
fun EmailDraftPlaceholder(origin: ArtifactViewing) {
    val headline = ArtifactHeadline(
        mark = IconName.MAIL,
        title = text(StringKeys.nativeArtifactsEmailDraftTitle),
        caption = "",
    )
    // Both inputs are keys, so a new origin or a headline with a different title gives a new spec.
    val spec = remember(origin, headline) {
        ArtifactFrameSpec(ArtifactActionTarget(origin), headline, ArtifactActionSet.None)
    }
    // The test tag lets UI tests find this card, and the empty cover lambda draws nothing in the
    // cover slot.
    ArtifactCardFrame(spec = spec, modifier = Modifier.testTag("email-draft-card"), cover = {})
}
