/*
 * Lays out a modal sheet. ModalSheet opens a Dialog, then stacks a full-size Scrim under a padded,
 * centered SheetCard. The dialog's own dismiss requests and scrim taps both go through
 * frame.dismissIfAllowed. SheetCard sizes the card from frame.style, draws its clipped surface,
 * sets the pane title and provides LocalOnSurface and LocalSheetKind to the head and body. One
 * remembered SheetControl is shared by the head's close action and the body.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.window.Dialog
import life.lifeos.core.strings.StringKeys

/**
 * Shows the sheet as a modal card, centered in a full-window [Dialog]
 * above a [Scrim] that dismisses the sheet when tapped.
 *
 * @param frame The sheet's head, dismiss policy and style.
 * @param modifier Applied to the card, not the backdrop.
 * @param content The sheet body.
 */
@Composable
internal fun ModalSheet(
    frame: SheetFrame,
    modifier: Modifier,
    content: @Composable ColumnScope.(SheetControl) -> Unit,
) {
    // Keyed on onDismiss, so the same control survives recomposition and is rebuilt only when the
    // dismiss callback changes.
    val control = remember(frame.onDismiss) { SheetControl(closing = frame.onDismiss) }
    Dialog(
        onDismissRequest = frame::dismissIfAllowed,
        properties = modalWindowProperties(frame.dismissible),
    ) {
        ClearWindowDim()
        // BoxWithConstraints exposes maxHeight for the capped-height calculation below.
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ){
            // Box children draw in order, so the scrim sits beneath the card that follows.
            Scrim(onDismiss = frame::dismissIfAllowed)
            // safeDrawingPadding keeps the card clear of system bars and cutouts, and step5 adds a
            // margin on top of that.
            Box(
                modifier = Modifier
                    .safeDrawingPadding()
                    .padding(Spacing.step5),
            ) {
                SheetCard(
                    frame = frame,
                    kind = SheetKind.Modal,
                    modifier = (
                        // A capped card stops at 80% of the dialog's height.
                        if (frame.style.modalHeight == ModalHeight.Capped) {
                            // For example, a maxHeight of 800dp caps the card at 640dp. The
                            // qualified this is needed because maxHeight belongs to the outer
                            // BoxWithConstraints scope, not the inner Box. The caller's modifier
                            // is chained after the cap.
                            Modifier.heightIn(max = this@BoxWithConstraints.maxHeight * 0.8f)
                        } else {
                            Modifier
                        }
                    ).then(modifier),
                    control = control,
                    content = content,
                )
            }
        }
    }
}

/**
 * Builds the card's surface from frame.style. The Tall height fraction and the Capped cap in
 * ModalSheet are exclusive, because modalHeight holds one value. The order of the modifiers
 * matters: elevation and clip come before padding, so the fill and the shape cover the whole card
 * while the padding only insets the content.
 */
@Composable
internal fun SheetCard(
    frame: SheetFrame,
    kind: SheetKind,
    modifier: Modifier,
    control: SheetControl,
    content: @Composable ColumnScope.(SheetControl) -> Unit,
) {
    with(frame.style) {
        // Capping the width before fillMaxWidth makes the card as wide as the space allows, up to
        // width.size.
        Column(
            modifier = modifier
                .widthIn(max = width.size)
                .fillMaxWidth()
                .then(
                    if (modalHeight == ModalHeight.Tall) {
                        // For example, with 800dp available, a tall card is 680dp high.
                        Modifier.fillMaxHeight(EXPANDED_CARD_HEIGHT)
                    } else {
                        Modifier
                    },
                )
                .elevation(Elevation.modal, shape = DialogShape, fill = if (canvas) Palette.canvas else Palette.surface)
                .clip(DialogShape)
                .pointerSink()
                .semantics(false) {
                    // The pane title is set only when there is a head; without one, no pane title
                    // is published.
                    frame.head?.let { head ->
                        paneTitle = head.title
                    }
                }
                .exposeTestTags()
                .padding(top = Spacing.step2, bottom = Spacing.step5),
        ) {
            // LocalOnSurface is true exactly when the fill above is Palette.surface rather than
            // Palette.canvas.
            CompositionLocalProvider(
                LocalOnSurface provides !canvas,
                LocalSheetKind provides kind,
            ) {
                // The head's close button gets frame.dismissible and routes through control.close,
                // the same control that the body receives.
                frame.head?.let { head ->
                    SheetHeadView(head, kind, HeadClose(
                        dismissible = frame.dismissible,
                        perform = control::close,
                    ))
                }
                content(control)
            }
        }
    }
}

/** Full-size backdrop behind the card; a tap or an accessibility click dismisses. */
@Composable
public fun Scrim(
    onDismiss: () -> Unit,
    tag: String? = "sheet-scrim",
    fill: Color = Palette.scrim,
) {
    // Resolved once and used both as the content description and as the click action label.
    val label = text(StringKeys.commonClose)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(fill)
            .pointerInput(onDismiss) {
                detectTapGestures(onTap = { onDismiss() })
            }
            .semantics {
                contentDescription = label
                onClick(label = label) {
                    onDismiss()
                    // Returning true reports the accessibility action as handled.
                    true
                }
            }
            .then(if (tag != null) Modifier.testTag(tag) else Modifier),
    )
}

/**
 * An empty pointer-input handler: it makes the card a hit target, so taps
 * on the card don't reach the scrim underneath.
 */
public fun Modifier.pointerSink(): Modifier {
    // The Unit key means the handler is installed once and never restarts.
    return pointerInput(Unit) {}
}

/** Fraction of the available height that a tall card fills. */
private const val EXPANDED_CARD_HEIGHT = 0.85f
