package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.skeletonPlate

internal val PLATED: Set<String> =
    setOf(
        "Text", "Heading", "Bullets", "Stat", "Facts", "DateTime", "Tag", "Callout", "Quote",
        "Table", "Chart",
    )

/** Types laid out as blocks that fill the width they are given. */
val BLOCKS: Set<String> =
    setOf(
        "Stack", "Card", "Panel", "Columns", "Callout", "Separator", "Tabs", "Accordion",
        "Form", "Input", "Select", "DatePicker", "Switch", "Checkbox", "Chart",
        "Map", "Place", "Places", "Route", "Taxi",
    )

/** Short text types that size to their content in a horizontal row. */
private val ROW_TEXTS: Set<String> = setOf("Text", "Stat", "Heading")

/**
 * Draws a validated [CheckedUiTree]. With a [live] session the live tree is drawn instead.
 */
@Composable
fun UiTreeView(
    tree: CheckedUiTree,
    host: UiTreeHost,
    modifier: Modifier = Modifier,
    revision: Long? = null,
    live: UiLiveSession? = null,
    applied: Boolean = false,
) {
    // The saved state resets when the base tree or the revision changes.
    val base = live?.base ?: tree.tree
    // Created before the live branch so both paths share one state. The saver is built from
    // `tree`, while the key follows the live base when a session exists.
    val state = rememberSaveable(base, revision, saver = UiTreeState.saver(tree)) {
        UiTreeState.of(tree)
    }
    if (live != null) {
        // The live tree gets no extra root modifier here, unlike the card view, which passes
        // `cardRoot`.
        UiLiveTreeView(UiScope(live.tree, host, state, live, applied), modifier) { Modifier }
        return
    }
    val scope = UiScope(tree, host, state, applied = applied)
    Column(modifier.testTag("ui-tree")) {
        UiNodeView(scope, tree.root, Modifier)
    }
}

/**
 * Draws a tree as a card; a block root takes the full width.
 */
@Composable
fun UiTreeCardView(
    tree: CheckedUiTree,
    host: UiTreeHost,
    modifier: Modifier,
    revision: String? = null,
    live: UiLiveSession? = null,
) {
    val base = live?.base ?: tree.tree
    val state = rememberSaveable(base, revision, saver = UiTreeState.saver(tree)) {
        UiTreeState.of(tree)
    }
    if (live != null) {
        // The live path passes `cardRoot` as a function so the root modifier is worked out from
        // the live tree's root, not from `tree`.
        UiLiveTreeView(UiScope(live.tree, host, state, live), modifier, ::cardRoot)
        return
    }
    val scope = UiScope(tree, host, state)
    Column(modifier.testTag("ui-tree")) {
        UiNodeView(scope, tree.root, cardRoot(tree.root))
    }
}

/**
 * A block root is allowed to stand at the column's full width; any other root keeps its own size.
 */
internal fun cardRoot(root: UiNode): Modifier =
    if (root.type in BLOCKS) Modifier.fillMaxWidth() else Modifier

/** Draws one node, under a skeleton plate while it is hidden. */
@Composable
fun UiNodeView(scope: UiScope, node: UiNode, modifier: Modifier) {
    // The same `hides` test drives both the plate and the node's own placeholder.
    val hidden = scope.hides(node)
    NodeView(scope, node, modifier.skeletonPlate(hidden), hidden)
}

@Composable
private fun NodeView(scope: UiScope, node: UiNode, modifier: Modifier, hidden: Boolean) {
    // There is no else branch, so a type matching no arm draws nothing. Arms are tried in order,
    // so an explicit type name wins over the template and field sets below.
    when (node.type) {
        "Stack" -> StackView(scope, node, modifier)
        "Card" -> CardView(scope, node, modifier)
        "Panel" -> PanelView(scope, node, modifier)
        "Columns" -> ColumnsView(scope, node, modifier)

        "Heading" -> HeadingView(scope.host, node, modifier)
        "Text" -> TextView(scope.host, node, modifier)
        "Bullets" -> BulletsView(scope.host, node, modifier)
        "Table" -> TableView(scope, node, modifier)
        "Facts" -> FactsView(scope.host, node, modifier, hidden)
        "Stat" -> StatView(scope.host, node, modifier, hidden)
        "Tag" -> TagView(scope.host, node, modifier)
        "Callout" -> CalloutView(scope.host, node, modifier)
        "Separator" -> SeparatorView(modifier)
        "Icon" -> IconView(node, modifier)
        "DateTime" -> DateTimeView(scope.host, node, modifier, hidden)

        "Buttons" -> ButtonsView(scope, node, modifier)
        "Button" -> ButtonView(scope, node, modifier)

        "Tabs" -> TabsView(scope, node, modifier)
        "Accordion" -> AccordionView(scope, node, modifier)

        "Form" -> FormView(scope, node, modifier)

        "Image" -> ImageView(scope.host, node, modifier)
        "Gallery" -> GalleryView(scope, node, modifier)
        "Chart" -> ChartView(node, modifier)
        "Map" -> MapNodeView(scope, node, modifier)
        "Place" -> PlaceView(scope, node, modifier)
        "Places" -> PlacesView(scope, node, modifier)
        "Route" -> RouteView(scope, node, modifier)
        "MapLinks" -> MapLinksView(scope, node, modifier)
        "Taxi" -> TaxiView(scope, node, modifier)
        "Rating" -> RatingView(node, modifier)
        "Section" -> SectionView(scope, node, modifier)
        "Quote" -> QuoteView(scope.host, node, modifier)

        // Attachments are drawn by the host.
        "Attachment" ->
            scope.host.Attachments(listOf(UiAttachmentNode.id(node)), modifier.testTag("ui-tree-attachment"))

        // A trusted template: drawn by the host when it trusts the type, otherwise nothing.
        in UiTreeCatalog.templateLeaves -> {
            // Drawn only when the node parses as a trusted node and the host lists its type;
            // either failing leaves the slot empty.
            UiTrustedNode.of(node)?.takeIf { node.type in scope.host.trusted }?.let { trusted ->
                scope.host.Trusted(trusted, modifier.testTag("ui-tree-trusted"))
            }
        }

        // Interactive fields bound by type; any other type draws nothing.
        in UiTreeBindings.fields -> FieldView(scope, node, modifier)
    }
}

/**
 * Lays out a stack as a column, a wrapping flow row, or a sized row. A horizontal stack hands
 * its children the in-row button placement.
 */
@Composable
private fun StackView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val children = scope.tree.children(node)
    val gap = gap(node.string("gap"))
    val align = node.string("align")
    val tagged = modifier.testTag("ui-tree-stack")
    // Any direction other than "horizontal", including a missing one, gives a column.
    val vertical = node.string("direction") != "horizontal"
    val place = LocalUiButtonPlace.current
    // Only horizontal stacks switch to the in-row placement; a vertical stack passes its parent's
    // placement through unchanged.
    CompositionLocalProvider(LocalUiButtonPlace provides (if (vertical) place else place.inRow)) {
        if (vertical) {
            Column(
                tagged,
                verticalArrangement = Arrangement.spacedBy(gap),
                horizontalAlignment = columnAlignment(align),
            ) {
                // "stretch" has no arm in `columnAlignment`, so it falls back to Start alignment
                // while each child is still stretched.
                val stretch = align == null || align == "stretch"
                children.forEach {
                    // Keying by id keeps each child's composition state with that child when
                    // siblings are inserted, removed or reordered.
                    key(it.id) {
                        UiNodeView(scope, it, if (stretch) stretched(it) else Modifier)
                    }
                }
            }
        } else if (node.flag("wrap")) {
            // `wrap` is read only for horizontal stacks; a vertical stack ignores it.
            FlowRow(
                tagged,
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalArrangement = Arrangement.spacedBy(gap),
            ) {
                children.forEach {
                    key(it.id) { UiNodeView(scope, it, Modifier) }
                }
            }
        } else {
            val between = node.string("justify") == "between"
            // `cells` is index-aligned with the children emitted below. Both must walk `children`
            // in the same order, or cells get matched to the wrong child.
            val cells = children.mapIndexed { index, child ->
                when {
                    // Blocks share the spare width; under `justify: between` so does the first cell.
                    child.type in BLOCKS || (between && index == 0) -> UiRowCell.Share
                    // Reached only when the child is not sharing. Under `justify: between`, a
                    // leading Text is a Share cell, not a Text cell.
                    child.type in ROW_TEXTS -> UiRowCell.Text
                    else -> UiRowCell.Rigid
                }
            }
            UiTreeRow(cells, gap, rowAlignment(align), tagged) {
                children.forEach {
                    key(it.id) { UiNodeView(scope, it, Modifier) }
                }
            }
        }
    }
}

/**
 * Missing or unknown values fall back to step2. For example, "medium" gives step2.
 */
fun gap(raw: String?): Dp =
    when (raw) {
        "none" -> Spacing.none
        "small" -> Spacing.step1
        "large" -> Spacing.step4
        else -> Spacing.step2
    }

fun columnAlignment(raw: String?): Alignment.Horizontal =
    when (raw) {
        "center" -> Alignment.CenterHorizontally
        "end" -> Alignment.End
        else -> Alignment.Start
    }

/**
 * "end" maps to Bottom to match the column's End. Missing or unknown values give Top.
 */
private fun rowAlignment(raw: String?): Alignment.Vertical =
    when (raw) {
        "center" -> Alignment.CenterVertically
        "end" -> Alignment.Bottom
        else -> Alignment.Top
    }
