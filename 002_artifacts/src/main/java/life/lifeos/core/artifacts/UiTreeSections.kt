package life.lifeos.core.artifacts

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.DisclosureRow
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.Unfold
import life.lifeos.core.designsystem.fast
import life.lifeos.core.designsystem.followHeight
import life.lifeos.core.designsystem.reduceMotion
import life.lifeos.core.designsystem.rememberHaptic

/**
 * `tabs`: tab children as segments over the content of the selected tab. One tab's blocks are
 * shown at a time. The selected tab is saved per node ([rememberSaveable]); switching tabs swaps
 * the panel instantly under reduced motion and with a crossfade otherwise. Switching to another
 * tab plays the selection haptic.
 */
@Composable
internal fun TabsView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val tabs = scope.tree.children(node)
    // Keyed by node id, so a different tabs node starts again at tab 0 instead of inheriting this
    // selection.
    var selected by rememberSaveable(node.id) { mutableStateOf(0) }
    // A saved selection outside the current tab count falls back to the first tab: a saved 3 with
    // two tabs shows tab 0.
    val index = if (selected in tabs.indices) selected else 0
    val reduced = reduceMotion()
    val haptic = rememberHaptic()
    Column(
        modifier.testTag("ui-tree-tabs"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        SegmentedControl(
            tabs.mapIndexed { i, title -> TabItem(i, title.text("label"), title.id) },
            index,
            { i ->
                if (i != index) haptic(Haptic.Selection)
                selected = i
            },
            "ui-tree-tab",
            Modifier.fillMaxWidth(),
        )
        // Only the selected tab's blocks are composed.
        if (reduced) {
            BlocksColumn(
                scope,
                tabs.getOrNull(index) ?: tabs.first(),
                Modifier.testTag("ui-tree-tab-content"),
            )
        } else {
            // The fade is keyed on the index, so the outgoing and incoming tabs are both composed
            // while it runs. `shown` can be an older index than the current tabs allow, hence the
            // lookup fallback.
            Crossfade(
                targetState = index,
                modifier = Modifier.followHeight(false),
                animationSpec = Motion.fast(false),
                label = "ui-tree-tab",
            ) { shown ->
                BlocksColumn(
                    scope,
                    tabs.getOrNull(shown) ?: tabs.first(),
                    Modifier.testTag("ui-tree-tab-content"),
                )
            }
        }
    }
}

/**
 * `accordion`: section children as single-open disclosures — opening one closes the others.
 * The section flagged `open` starts open. Hairline dividers sit between sections.
 */
@Composable
internal fun AccordionView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val sections = scope.tree.children(node)
    // The open section is saved by id rather than position, so it stays open if sections are
    // reordered. The `open` flag is read only when no saved state exists, and null means every
    // section is closed.
    var open by rememberSaveable(node.id) { mutableStateOf(sections.firstOrNull { it.flag("open") }?.id) }
    Column(
        modifier.testTag("ui-tree-accordion"),
        verticalArrangement = Arrangement.Top,
    ) {
        sections.forEachIndexed { index, section ->
            AccordionItemView(
                scope,
                section,
                section.id == open,
                { open = if (open == section.id) null else section.id },
            )
            // Dividers go only between sections, none after the last one.
            if (index < sections.lastIndex) Hairline(Modifier.testTag("ui-tree-accordion-divider"))
        }
    }
}

@Composable
private fun AccordionItemView(scope: UiScope, item: UiNode, open: Boolean, onToggle: () -> Unit) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        DisclosureRow(
            title = item.text("title"),
            open = open,
            testId = "ui-tree-section-" + item.id,
            toggle = onToggle,
        )
        // The bottom padding lives inside the Unfold, so closed sections collapse flush
        // against the next divider.
        Unfold(open = open) {
            BlocksColumn(
                scope,
                item,
                Modifier.padding(bottom = Spacing.step3).testTag("ui-tree-section-content"),
            )
        }
    }
}

/**
 * `form`: an ordered group of blocks with [Spacing.step3] between them and no padding of its own.
 * Layout context is inherited from [scope].
 */
@Composable
internal fun FormView(scope: UiScope, node: UiNode, modifier: Modifier) =
    BlocksColumn(scope, node, modifier.testTag("ui-tree-form"), gap = Spacing.step3)

/**
 * The shared body of every kind whose children are just blocks — a vertical stack, no padding of
 * its own. The scope is threaded unchanged, so nested blocks inherit the same layout context.
 */
@Composable
private fun BlocksColumn(
    scope: UiScope,
    parent: UiNode,
    modifier: Modifier,
    gap: Dp = Spacing.step2,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(gap)) {
        // Keying by id ties each child's remembered state to that child, not its position, when
        // siblings are inserted, removed or reordered.
        scope.tree.children(parent).forEach { child ->
            key(child.id) { UiNodeView(scope, child, Modifier) }
        }
    }
}
