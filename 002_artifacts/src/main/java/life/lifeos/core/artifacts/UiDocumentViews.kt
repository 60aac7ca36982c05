/*
 * Renders a checked UI tree in one of three ways: as a scrolling document page, as a page head
 * followed by a fixed number of leading blocks, or as a single slide of a deck. Each public entry
 * point first builds a UiScope through rememberDocumentScope, which pairs the tree and host with
 * UiTreeState.of(tree). Children are then drawn through UiNodeView. Titles pass through
 * host.inline and are marked with headingNode, and children of sections and non-opening slides
 * whose type is in BLOCKS are stretched to full width.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.textStyle

@Composable
fun UiDocumentPage(tree: CheckedUiTree, host: UiTreeHost, modifier: Modifier = Modifier) {
    val scope = rememberDocumentScope(tree, host)
    // The head and every child share this modifier, so they all get the same readable column width
    // and horizontal padding.
    val document = Modifier.readableColumn().padding(horizontal = Spacing.step4)
    LazyColumn(
        modifier.testTag("ui-document-page"),
        contentPadding = PaddingValues(vertical = Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step6),
    ) {
        // The head item is keyed by the root id and each child by its own id. LazyColumn rejects
        // duplicate keys, so the root and child ids must all be distinct.
        item(key = tree.root.id) { PageHead(scope, tree.root, document) }
        val children = scope.tree.children(tree.root)
        // Keying by node id keeps scroll position and item state with the node when children are
        // inserted or reordered.
        items(children.size, key = { children[it].id }) {
            UiNodeView(scope, children[it], document)
        }
    }
}

@Composable
fun UiDocumentPageHead(
    tree: CheckedUiTree,
    host: UiTreeHost,
    blocks: Int,
    modifier: Modifier = Modifier,
) {
    val scope = rememberDocumentScope(tree, host)
    Column(
        modifier.testTag("ui-document-page-head"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step6),
    ) {
        PageHead(scope, tree.root, Modifier.fillMaxWidth())
        // Only the first `blocks` children are drawn. With five children and blocks = 2, the head
        // and the first two appear, and blocks = 0 shows only the head. A negative value makes
        // take throw.
        scope.tree.children(tree.root).take(blocks).forEach {
            // In this plain loop, key ties each child's composition state to its node id rather
            // than to its position.
            key(it.id) {
                UiNodeView(scope, it, Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
fun UiDocumentSlide(
    tree: CheckedUiTree,
    host: UiTreeHost,
    slide: UiNode,
    modifier: Modifier = Modifier,
) {
    val scope = rememberDocumentScope(tree, host)
    SlideView(scope, slide, modifier.testTag("ui-document-slide"))
}

/**
 * Only a root of type "Deck" yields slides, namely its direct children in tree order. Any other
 * root gives an empty list.
 */
val CheckedUiTree.slides: List<UiNode>
    get() = if (root.type == "Deck") children(root) else emptyList()

@Composable
private fun SlideView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val rawLayout = node.string("layout")
    // Only the layouts "title" and "section" are centred both ways. Any other value, including a
    // missing layout, falls through to the top-aligned start layout below.
    val opening = rawLayout == "title" || rawLayout == "section"
    val blocks = scope.tree.children(node)
    val title = node.string("title")
    if (opening) {
        Column(
            modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A "title" slide uses Display for its heading, while a "section" slide uses TitleL.
            val style = if (rawLayout == "title") TextStyle.Display else TextStyle.TitleL
            title?.let { DocumentTitle(scope.host, it, style, align = TextAlign.Center) }
            // Children keep their own width here, so horizontal centring applies to them.
            blocks.forEach { UiNodeView(scope, it, Modifier) }
        }
    } else {
        Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Spacing.step3)) {
            title?.let { DocumentTitle(scope.host, it, TextStyle.TitleL) }
            blocks.forEach {
                // Block-type children fill the width, and all others wrap their content.
                UiNodeView(scope, it, if (it.type in BLOCKS) Modifier.fillMaxWidth() else Modifier)
            }
        }
    }
}

@Composable
private fun PageHead(scope: UiScope, node: UiNode, modifier: Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        node.string("title")?.let { DocumentTitle(scope.host, it, TextStyle.Display) }
        // The muted colour is passed to both inline and the text style, so inline spans and plain
        // text match.
        node.string("subtitle")?.let { text ->
            BasicText(
                text = scope.host.inline(text, Palette.inkMuted),
                style = textStyle(TextStyle.BodyL).copy(color = Palette.inkMuted),
            )
        }
    }
}

@Composable
fun SectionView(scope: UiScope, node: UiNode, modifier: Modifier) {
    Column(
        modifier.testTag("ui-document-section"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        node.string("title")?.let { DocumentTitle(scope.host, it, TextStyle.Title) }
        scope.tree.children(node).forEach {
            UiNodeView(scope, it, if (it.type in BLOCKS) Modifier.fillMaxWidth() else Modifier)
        }
    }
}

@Composable
fun QuoteView(host: UiTreeHost, node: UiNode, modifier: Modifier) {
    Row(
        modifier.testTag("ui-document-quote").height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        Box(Modifier.width(Spacing.xs4).fillMaxHeight().background(Palette.accent, PillShape))
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
            BasicText(
                host.inline(node.text("text"), Palette.ink),
                style = textStyle(TextStyle.TitleS).copy(color = Palette.ink),
            )
            // The citation line is drawn only when "cite" is present.
            node.string("cite")?.let {
                BasicText(
                    host.inline(it, Palette.inkMuted),
                    style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkMuted),
                )
            }
        }
    }
}

@Composable
private fun rememberDocumentScope(tree: CheckedUiTree, host: UiTreeHost): UiScope =
    remember(tree, host) { UiScope(tree, host, UiTreeState.of(tree)) }

@Composable
private fun DocumentTitle(
    host: UiTreeHost,
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    align: TextAlign = TextAlign.Start,
) {
    // headingNode marks every title as a heading, whatever its text style.
    BasicText(
        text = host.inline(text, Palette.ink),
        modifier = modifier.headingNode(),
        style = textStyle(style).copy(color = Palette.ink, textAlign = align),
    )
}
