package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.contracts.ArtifactPreviewText
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.CodeBlock
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Code chat card: a monospace line preview inside the shared artifact card
 * frame. The whole preview box is clickable and opens the artifact through the
 * presenter, if one is available. Renders [RoomArtifact.preview] directly:
 * [ArtifactPreviewText] in a [CodeBlock] (capped at [PREVIEW_LINES] lines, mono),
 * or an [ArtifactPreviewView] for any other preview.
 */
@Composable
fun ArtifactCodeCard(origin: ArtifactViewing) {
    val l = LocalLocalizer.current
    val services = artifactServices()
    val presenter = services?.presenter
    val artifact = origin.artifact
    val facts = rememberArtifactFacts(origin)
    val descriptor = ArtifactHeadline(
        mark = IconName.CODE,
        title = ArtifactCaption.title(artifact, l),
        caption = ArtifactCaption.code(artifact, l, facts),
    )
    // Keyed on origin and descriptor, so the frame spec is rebuilt only when the artifact being
    // viewed or its headline changes, not on every recomposition.
    val onOpen = remember(origin, descriptor) {
        ArtifactFrameSpec(
            target = ArtifactActionTarget(origin),
            headline = descriptor,
            actions = ArtifactActionSet.Code,
        )
    }
    val openDescription = text(StringKeys.conversationArtifactsOpenOpen)
    // The same modifier goes on both preview branches, so text and non-text previews share one
    // click target, label and test tag. When no presenter is available, the box is still announced
    // as a button, but a click does nothing.
    val clickableModifier = Modifier
        .clickable(
            role = Role.Button,
            onClickLabel = openDescription,
            onClick = { presenter?.open(origin, emptyList()) },
        )
        .semantics { contentDescription = openDescription }
        .testTag("artifact-preview-open")
    ArtifactCardFrame(
        spec = onOpen,
        cover = {
            val preview = artifact.preview
            when (preview) {
                is ArtifactPreviewText -> CodeBlock(
                    code = preview.text,
                    modifier = clickableModifier,
                    maxLines = PREVIEW_LINES,
                    style = TextStyle.MonoS,
                )
                else -> ArtifactPreviewView(
                    artifact = artifact,
                    roomId = origin.roomId,
                    modifier = clickableModifier,
                )
            }
        },
        content = {
            // Rendered into the frame's own body column.
            PreviewNotice(artifact = artifact)
        },
    )
}

/**
 * This limit applies only to text previews shown in the CodeBlock. Other previews are not capped
 * here.
 */
private const val PREVIEW_LINES = 5
