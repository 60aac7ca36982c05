package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp

/**
 * A live session's control strip: a pill-shaped overlay surface with the live
 * object's avatar, title and status on the left and the caller's actions on the
 * right.
 */

/**
 * True while a status slot is composed only to measure whether it fits.
 */
internal val LocalLiveStripProbe = staticCompositionLocalOf { false }

/** Fixed height of the strip. */
private val LIVE_STRIP_HEIGHT = 56.dp

/** Padding around the avatar stamp. */
private val AVATAR_FRAME = 3.dp

@Composable
fun LiveStrip(
    look: LiveStripLook,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier =
            modifier
                .height(LIVE_STRIP_HEIGHT)
                .surface(SurfaceTone.Overlay, PillShape)
                .padding(start = Spacing.step3, top = Spacing.step2, end = Spacing.step2, bottom = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar, title and status take the remaining width.
        LiveStripHead(look = look, modifier = Modifier.weight(1f))

        // Actions are content-sized on the right.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
            verticalAlignment = Alignment.CenterVertically,
            content = actions,
        )
    }
}

/**
 * The left side: avatar, title and status. When the look has an open action, the
 * whole side becomes a button that performs it.
 */
@Composable
private fun LiveStripHead(
    look: LiveStripLook,
    modifier: Modifier,
) {
    // Read once into a local so the null check smart-casts for open.perform and open.label.
    val open = look.open
    // Remembered even when open is null, so the same source is kept if open appears or disappears.
    val openInteraction = remember { MutableInteractionSource() }
    val openModifier =
        if (open == null) {
            Modifier
        } else {
            Modifier
                .focusRing(openInteraction, PillShape, Palette.accent)
                .stateLayer(openInteraction, Palette.ink, PillShape)
                .handCursor()
                .clickable(
                    interactionSource = openInteraction,
                    indication = null,
                    role = Role.Button,
                    onClick = open.perform,
                ).semantics {
                    contentDescription = open.label
                }.testTag(open.testId)
        }
    Row(
        modifier = modifier.then(openModifier),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.padding(AVATAR_FRAME)) { AvatarStamp(look.avatar, size = AvatarSize.Md) }
        LiveStripText(look = look, modifier = Modifier.weight(1f))
    }
}

/**
 * The head's text column: the status is shown at the first fit in
 * [LiveStatusFit.entries] that fits the available width.
 */
@Composable
private fun LiveStripText(
    look: LiveStripLook,
    modifier: Modifier,
) {
    // The fit is chosen by measuring a hidden probe of each status, then the chosen
    // parts are stacked vertically.
    SubcomposeLayout(modifier) { constraints ->
        val free = constraints.copy(minWidth = 0, minHeight = 0)
        // Entries are tried in declared order, so earlier fits win; Wrapped always passes in
        // fits(), so first() cannot throw while Wrapped is an entry.
        val fit = LiveStatusFit.entries.first { fit -> fits(free, look, fit) }

        // Each slot must emit exactly one root layout or single() throws; that includes whatever
        // look.status emits.
        val placed: List<Placeable> =
            if (fit == LiveStatusFit.Line) {
                listOf(
                    subcompose("title") {
                        LifeOSText(
                            look.title,
                            style = TextStyle.LabelL,
                            color = Palette.ink,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }.single().measure(free),
                    subcompose(fit) { look.status(fit) }.single().measure(free),
                )
            } else {
                listOf(
                    // Without the title line, the title becomes the status column's description.
                    subcompose(fit) { Untitled(look) { look.status(fit) } }.single().measure(free),
                )
            }

        // Never empty: both branches give at least one part, and maxOf would throw on an empty
        // list.
        val height = placed.sumOf { it.height }
        val width = placed.maxOf { it.width }
        // Children were measured with min constraints dropped, so the size is clamped back, e.g.
        // title 120 and status 80 wide give 120, raised to minWidth if larger.
        layout(constraints.constrainWidth(width), constraints.constrainHeight(height)) {
            var y = 0
            for (part in placed) {
                // Title is placed above the status, each part below the previous.
                part.placeRelative(0, y)
                y += part.height
            }
        }
    }
}

/**
 * Whether the status at this fit holds within [free]. [LiveStatusFit.Wrapped]
 * always counts as fitting; other fits are probed by their max intrinsic width.
 */
private fun SubcomposeMeasureScope.fits(
    free: Constraints,
    look: LiveStripLook,
    fit: LiveStatusFit,
): Boolean =
    fit == LiveStatusFit.Wrapped ||
        subcompose("probe-$fit") {
            // Status content can read this flag to tell that it is composed only to be measured,
            // never placed.
            CompositionLocalProvider(LocalLiveStripProbe provides true) {
                // The probe is hidden from the accessibility tree.
                Box(Modifier.clearAndSetSemantics {}) { look.status(fit) }
            }
        }.single().maxIntrinsicWidth(free.maxHeight) <= free.maxWidth

/**
 * The status shown without a title line; the title becomes the accessibility label.
 */
@Composable
private fun Untitled(
    look: LiveStripLook,
    status: @Composable () -> Unit,
) {
    Column(Modifier.semantics { contentDescription = look.title }) {
        status()
    }
}
