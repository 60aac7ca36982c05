package life.lifeos.core.designsystem

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse

/**
 * A compact horizontally-scrollable folder chip strip.
 *
 * The active folder chip scrolls itself into view whenever it becomes active, including on
 * first composition — see [StripChip]'s `bringIntoView` handling — so the caller needs no
 * `LaunchedEffect` of its own. [dropTarget] paints a drop highlight instead of the plain
 * treatment; the active chip keeps its active look.
 *
 * The row edges fade under a left/right rim over the strip's backdrop, shown only while
 * there is content scrolled off that edge.
 */
@Composable
fun <ID> FolderStrip(
    items: List<TabBarItem<ID>>,
    selection: ID,
    onSelect: (ID) -> Unit,
    modifier: Modifier = Modifier,
    ends: FolderStripEnds = FolderStripEnds(),
    dropTarget: ID? = null,
    itemModifier: @Composable (ID) -> Modifier = { Modifier },
    addModifier: @Composable () -> Modifier = { Modifier },
    /**
     * Context menu for chips whose `hasMenu` is set — for actions on the folder the chip
     * represents. `null` = long-press does nothing.
     */
    menu: (@Composable ColumnScope.(ID, dismiss: () -> Unit) -> Unit)? = null,
) {
    // An unspecified fade colour falls back to the palette surface.
    StripRow(
        modifier = modifier,
        padding = PaddingValues(start = Spacing.step4, end = Spacing.step4, bottom = Spacing.step2),
        fade = ends.fade.takeOrElse { Palette.surface },
    ) {
        // The back chip always leads the row and the add button always trails it, outside the
        // keyed items.
        ends.back?.let { back ->
            FolderChip(
                label = back.label,
                testId = back.testId,
                onClick = back.perform,
                state = FolderChipState.Back,
            )
        }
        items.forEach { item ->
            val chipState = when (item.id) {
                // Selection is checked before the drop target, so a chip that is both keeps its
                // active look.
                selection -> FolderChipState.Active
                dropTarget -> FolderChipState.Drop
                else -> FolderChipState.Inactive
            }
            // Keying by id ties each chip's remembered menu state, requester and effect to its
            // folder, so reordering items does not move an open menu or re-run the
            // scroll-into-view.
            key(item.id) {
                StripChip(
                    item = item,
                    state = chipState,
                    menu = if (item.hasMenu) menu else null,
                    modifier = itemModifier(item.id),
                    onClick = { onSelect(item.id) },
                )
            }
        }
        ends.add?.let { add ->
            FolderAddButton(
                label = add.label,
                testId = add.testId,
                onClick = add.perform,
                modifier = addModifier(),
            )
        }
    }
}

/**
 * A horizontally scrolling row whose left and right edges fade into [fade] while content is
 * scrolled off that side.
 */
@Composable
fun StripRow(
    modifier: Modifier,
    padding: PaddingValues,
    fade: Color,
    scroll: ScrollState = rememberScrollState(),
    content: @Composable RowScope.() -> Unit,
) {
    val backdrop = rememberBackdrop()
    // derivedStateOf recomposes only when the flag flips, not on every scrolled pixel. Keyed on
    // scroll so a different ScrollState gets fresh flags.
    val left by remember(scroll) { derivedStateOf { scroll.value > 0 } }
    // When the content fits, maxValue is 0 and this stays false.
    val right by remember(scroll) { derivedStateOf { scroll.value < scroll.maxValue } }
    Box(modifier.fillMaxWidth()) {
        // Padding comes after horizontalScroll, so it sits inside the scrolled content and scrolls
        // away with the chips.
        Row(
            modifier = Modifier
                .backdropSource(backdrop)
                .horizontalScroll(scroll)
                .padding(padding),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
        // Drawn after the Row and sized to it, so the fades lie over the chips' edges.
        Box(Modifier.matchParentSize()) {
            if (left) EdgeFade(FadeEdge.Left, Spacing.step4, backdrop, Modifier.align(Alignment.CenterStart), fade)
            if (right) EdgeFade(FadeEdge.Right, Spacing.step4, backdrop, Modifier.align(Alignment.CenterEnd), fade)
        }
    }
}

/**
 * An item's [FolderChip] plus — when it carries a context menu — an anchored [ActionMenu]
 * opened by long-press. The anchor is the chip box.
 */
@Composable
fun <ID> StripChip(
    item: TabBarItem<ID>,
    state: FolderChipState,
    menu: (@Composable ColumnScope.(ID, dismiss: () -> Unit) -> Unit)?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val bringIntoView = remember { BringIntoViewRequester() }
    var menuOpen by remember { mutableStateOf(false) }
    // Scroll the active folder into view on first composition and whenever this chip becomes
    // active — keyed on the active flag only, so a selection that moves elsewhere leaves the
    // scroll position alone.
    val isActive = state == FolderChipState.Active
    LaunchedEffect(isActive) {
        if (isActive) bringIntoView.bringIntoView()
    }
    Box(modifier = modifier) {
        FolderChip(
            label = item.title,
            testId = item.testId,
            onClick = onClick,
            modifier = Modifier.bringIntoViewRequester(bringIntoView),
            state = state,
            badge = item.badge,
            onLongClick = if (menu != null) ({ menuOpen = true }) else null,
            glyph = item.glyph,
        )
        if (menu != null) {
            // The same dismiss goes to the menu content, so a menu action can close the menu
            // itself.
            val dismiss = { menuOpen = false }
            ActionMenu(menuOpen, dismiss) { menu(item.id, dismiss) }
        }
    }
}
