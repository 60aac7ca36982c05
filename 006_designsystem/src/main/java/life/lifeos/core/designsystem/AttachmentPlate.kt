/*
 * Draws an attachment row: a square preview, the attachment's name with an optional caption, and a
 * close button. AttachmentPlate works out a failed flag from the item's state. Only when it is
 * failed and a retry action exists does the whole plate become a retry button, with a focus ring
 * and a press layer. A danger border and danger tints also mark the failed state. PlatePreview
 * swaps the caller's preview for a retry icon on failure, or lays a spinner over it while
 * uploading. retryOnPress returns the modifier unchanged when there is no retry action.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.icons.IconName

@Composable
fun AttachmentPlate(
    item: AttachmentPlateItem,
    actions: AttachmentPlateActions,
    modifier: Modifier = Modifier,
    preview: @Composable BoxScope.() -> Unit,
) {
    val failed = item.state == AttachmentPlateState.Failed
    // retry is null unless the state is Failed, so a plate in any other state gets no ring, click
    // or retry semantics even when actions.retry is set.
    val retry = actions.retry.takeIf { failed }
    // One remembered source is shared by focusRing and retryOnPress, so the ring and the press
    // layer follow the same focus and press events as the clickable.
    val retrySource = remember { MutableInteractionSource() }
    val focusedModifier =
        if (retry == null) {
            modifier
        } else {
            modifier.focusRing(retrySource, InlineCardShape, Palette.accent)
        }
    // Order matters: the ring, surface, border and clickable all come before padding, so they
    // cover the plate's outer bounds and the inner margin is pressable too.
    val plateModifier = focusedModifier
        .surface(tone = SurfaceTone.Raised, shape = InlineCardShape)
        .then(if (failed) {
            Modifier.border(Spacing.hair, Palette.danger, InlineCardShape)
        } else {
            Modifier
        })
        .retryOnPress(retry, retrySource)
        .padding(Spacing.step1)

    Row(
        modifier = plateModifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlatePreview(item = item, preview = preview)

        // The text column is capped at half the bubble's max width, so a long name is cut by the
        // middle ellipsis instead of pushing the close button away.
        Column(
            modifier = Modifier.widthIn(max = Metrics.bubbleMaxWidth / 2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LifeOSText(
                text = item.name,
                style = TextStyle.Label,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.MiddleEllipsis,
            )
            item.meta?.let { meta ->
                LifeOSText(
                    text = meta,
                    style = TextStyle.Caption,
                    color = if (failed) Palette.danger else Palette.inkMuted,
                    maxLines = 1,
                )
            }
        }

        // Remove stays available in every state; only its tint switches to danger on failure.
        IconButton(
            icon = IconName.CLOSE,
            label = actions.remove.label,
            testId = actions.remove.testId,
            tint = if (failed) Palette.danger else Palette.inkFaint,
            kind = IconButtonKind.Dismiss,
            onClick = actions.remove.perform,
        )
    }
}

@Composable
private fun PlatePreview(
    item: AttachmentPlateItem,
    preview: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = Modifier
            .size(Metrics.iconSizeLg)
            .clip(SnippetShape),
        contentAlignment = Alignment.Center,
    ) {
        // On failure the caller's preview is never composed; a retry glyph on an elevated fill
        // takes its place.
        if (item.state == AttachmentPlateState.Failed) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Palette.surfaceElevated),
                contentAlignment = Alignment.Center,
            ) {
                LifeOSIcon(
                    name = IconName.ROTATE,
                    tint = Palette.danger,
                    size = Metrics.iconSizeCompact,
                )
            }
        } else {
            preview()
            // The overlay is drawn after preview so it sits on top. Photos get a scrim with an
            // on-accent spinner, and other items get a sunken fill with an accent spinner.
            if (item.state == AttachmentPlateState.Uploading) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(if (item.photo) Palette.scrim else Palette.surfaceSunken),
                    contentAlignment = Alignment.Center,
                ) {
                    Spinner(
                        size = SpinnerSize.Sm,
                        tone = if (item.photo) SpinnerTone.OnAccent else SpinnerTone.Accent,
                    )
                }
            }
        }
    }
}

@Composable
private fun Modifier.retryOnPress(
    action: ChatAction?,
    source: MutableInteractionSource,
): Modifier {
    if (action == null) return this
    // Keyed on action, so the semantics lambda is rebuilt only when a different action is passed.
    val contentDescription: SemanticsPropertyReceiver.() -> Unit = remember(action) {
        { this.contentDescription = action.label }
    }
    // indication is null because stateLayer already draws press feedback from the same source.
    return this
        .stateLayer(source = source, color = Palette.danger, shape = InlineCardShape)
        .handCursor()
        .clickable(
            interactionSource = source,
            indication = null,
            role = Role.Button,
            onClick = action.perform,
        )
        .semantics(properties = contentDescription)
        .testTag(action.testId)
}
