package life.lifeos.core.designsystem

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Folder chip — a pill folder selector. `active` is the open folder (accent
 * pill + inverse badge), `inactive` a muted folder with an accent count badge,
 * `drop` an inactive folder with an accent ring, and `back` the leading
 * chevron pill (a single left arrow, no label). A non-zero `badge` draws a
 * count pill to the right of the label on every face except the back pill; a
 * zero count draws nothing.
 *
 * A leading [RailGlyph], when set, is drawn before the label on every face
 * except the back pill.
 *
 * The chip is content-named after its label; a chip with unread items (other
 * than the back pill) also names its count.
 *
 * @param label the folder name, visible text.
 * @param testId the E2E tag id.
 * @param onClick activation.
 * @param state the folder face the chip renders in.
 * @param badge unread total; zero draws nothing.
 * @param onLongClick long-press activation.
 * @param glyph the leading mark, when set. Not drawn on the back pill.
 */
@Composable
fun FolderChip(
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    state: FolderChipState = FolderChipState.Inactive,
    badge: Int = 0,
    onLongClick: (() -> Unit)? = null,
    glyph: RailGlyph? = null,
) {
    // One interaction source feeds both the clickable and the pill, so the focus ring and state
    // layer react to the same press, hover and focus that trigger the click. That is also why the
    // ripple indication is switched off.
    val interaction = remember { MutableInteractionSource() }
    // A chip with unread items names its count; the back pill and a read
    // folder name just the label.
    val semanticLabel =
        if (badge > 0 && state != FolderChipState.Back) {
            // Fills the localized unread template with the folder name and count. For example,
            // label "Inbox" and badge 3 fill "title" and "count" with those values.
            text(
                StringKeys.messengerConnectorsUnread,
                mapOf("title" to label, "count" to badge),
            )
        } else {
            label
        }
    // Pointer cursor, click and long-press without an indication, and the
    // test tag.
    val activationModifier =
        modifier
            .handCursor()
            .combinedClickable(
                interactionSource = interaction,
                indication = null,
                onLongClick = onLongClick,
                onClick = onClick,
            )
            .testTag(testId)
    Box(
        modifier =
            activationModifier.clearAndSetSemantics {
                contentDescription = semanticLabel
                // The back pill is a button; the folders are tabs, the
                // active one reported as selected.
                if (state == FolderChipState.Back) {
                    role = Role.Button
                } else {
                    role = Role.Tab
                    // Only Active is reported selected. A Drop chip is announced as an unselected
                    // tab, even though it shows an accent ring.
                    selected = state == FolderChipState.Active
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        ChipPill(face = ChipFace(label = label, badge = badge, glyph = glyph), state = state, interaction = interaction)
    }
}

/** The folder chip's pill visuals: the rounded fill + ring + state layer + face row. */
@Composable
private fun ChipPill(
    face: ChipFace,
    state: FolderChipState,
    interaction: InteractionSource,
) {
    val look = folderChipLook(state)
    // Colors animate whenever the state changes, so switching folders cross-fades the fill, ink
    // and glyph tint instead of snapping.
    val fill = animateColorAsState(look.fill, Motion.ease(), label = "folder-chip-fill").value
    val ink = animateColorAsState(look.ink, Motion.ease(), label = "folder-chip-ink").value
    val glyphTint = animateColorAsState(look.glyph, Motion.ease(), label = "folder-chip-glyph").value
    val shape = CircleShape
    // The back pill has a fixed width and shows only the chevron; the folders
    // size themselves to their content.
    val pill =
        Modifier
            .heightIn(min = Metrics.chipHeight)
            .focusRing(interaction, shape, Palette.accent)
            .background(fill, shape)
            .border(DetailMetrics.outline, look.outline, shape)
            .stateLayer(interaction, ink, shape)
    // The back face ignores the label, badge and glyph passed in the face. The label still reaches
    // the screen reader through the outer semantics.
    if (state == FolderChipState.Back) {
        Box(modifier = pill.width(Metrics.folderChipBackWidth), contentAlignment = Alignment.Center) {
            // The chevron uses a fixed ink tint rather than the animated look.ink, so it does not
            // follow the state's colors.
            LifeOSIcon(name = IconName.ARROW_LEFT, size = Metrics.iconSizeCompact, tint = Palette.ink)
        }
    } else {
        Row(
            modifier = pill.padding(horizontal = Spacing.step4),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            face.glyph?.let { RailGlyphView(glyph = it, size = Metrics.iconSizeSm, ink = glyphTint) }
            // A single line with an ellipsis keeps every chip at the same minimum height. Long
            // folder names are cut off rather than wrapped.
            LifeOSText(
                text = face.label,
                style = TextStyle.LabelXl,
                color = ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The badge sits after the label, so the spacedBy gap separates it from the name.
            if (face.badge > 0) Badge(count = face.badge, tone = look.badge)
        }
    }
}

/**
 * The "add folder" pill in the chip row. A bare-plus pill with no visible
 * label, so [label] supplies the whole accessible name — the caller passes an
 * already-resolved localized value.
 *
 * The pill has a focus ring in `accent` and is content-named from [label].
 *
 * @param label the accessible name (e.g. "Create folder"), already localized.
 * @param testId the E2E tag id.
 * @param onClick activation.
 */
@Composable
fun FolderAddButton(
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val interaction = remember { MutableInteractionSource() }
    val activationModifier =
        modifier
            .handCursor()
            .combinedClickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick,
            )
            .testTag(testId)
    Box(
        modifier =
            activationModifier.clearAndSetSemantics {
                contentDescription = label
                role = Role.Button
            },
        contentAlignment = Alignment.Center,
    ) {
        val shape = CircleShape
        // A square of chipHeight with CircleShape makes a round button as tall as the folder
        // chips. Unlike the chips, it draws no outline.
        Box(
            modifier =
                Modifier
                    .size(Metrics.chipHeight)
                    .focusRing(interaction, shape, Palette.accent)
                    .background(Palette.bgSubtle, shape)
                    .stateLayer(interaction, Palette.inkSecondary, shape),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(name = IconName.PLUS, size = Metrics.iconSizeCompact, tint = Palette.inkSecondary)
        }
    }
}

/**
 * This may only read values such as the palette; it must not emit UI or remember state.
 */
@Composable
@ReadOnlyComposable
private fun folderChipLook(state: FolderChipState): FolderChipLook =
    when (state) {
        FolderChipState.Active ->
            FolderChipLook(
                fill = Palette.accent,
                ink = Palette.onAccent,
                outline = Color.Transparent,
                badge = BadgeTone.Inverse,
                glyph = Palette.onAccent,
            )

        /**
         * The glyph tint (ink) differs from the label tint (inkSecondary), so the mark stays
         * stronger than the muted text.
         */
        FolderChipState.Inactive ->
            FolderChipLook(
                fill = Palette.bgSubtle,
                ink = Palette.inkSecondary,
                outline = Color.Transparent,
                badge = BadgeTone.Accent,
                glyph = Palette.ink,
            )

        // The back pill shares the inactive folder's colors.
        FolderChipState.Back ->
            FolderChipLook(
                fill = Palette.bgSubtle,
                ink = Palette.inkSecondary,
                outline = Color.Transparent,
                badge = BadgeTone.Accent,
                glyph = Palette.ink,
            )

        // The drop target is an inactive folder highlighted by an accent
        // ring; its unread count still paints.
        FolderChipState.Drop ->
            FolderChipLook(
                fill = Palette.bgSubtle,
                ink = Palette.inkSecondary,
                outline = Palette.accent,
                badge = BadgeTone.Accent,
                glyph = Palette.ink,
            )
    }
