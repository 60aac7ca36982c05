package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RollingText
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.tabularFigures
import life.lifeos.core.designsystem.textStyle

// `ui.rows` — a key/value grid laid out by the `FactsGrid` measure policy:
// each row emits a label, a value and, between rows, a divider.
@Composable
fun FactsView(host: UiTreeHost, node: UiNode, modifier: Modifier, hidden: Boolean = false) {
    val density = LocalDensity.current
    // Keyed on density, so the pixel gaps are converted again only when density changes and the
    // same policy instance is reused across other recompositions.
    val metrics = remember(density) {
        FactsGrid(
            with(density) { Spacing.step4.roundToPx() },
            with(density) { Spacing.step2.roundToPx() },
            with(density) { Spacing.xs4.roundToPx() },
        )
    }
    // With no records the layout receives no children at all.
    val rows = node.records("rows")
    Layout(
        modifier = modifier.testTag("ui-tree-facts"),
        content = {
            rows.forEachIndexed { index, row ->
                // Cell 1 — the label.
                BasicText(
                    host.inline(row["label"] as String? ?: "", Palette.inkMuted),
                    style = textStyle(TextStyle.BodyS).copy(color = Palette.inkMuted),
                )
                // Cell 2 — the value, in tabular figures.
                val value = row["value"] as String? ?: ""
                // A missing label or value renders as an empty string, but a present value that is
                // not a String fails the cast. The plain value string is passed alongside the
                // styled text, as in the other views.
                RollingText(
                    host.inline(value, Palette.ink),
                    textStyle(TextStyle.LabelL).tabularFigures().copy(color = Palette.ink),
                    Modifier,
                    value,
                    hidden,
                    true,
                )
                // Cell 3 — the divider, only between rows.
                if (index < rows.lastIndex) {
                    // Children arrive as label, value, divider, repeating, with no trailing
                    // divider, so n rows emit 3n − 1 children: 3 rows give 8, one row gives 2.
                    Hairline(Modifier.testTag("ui-tree-facts-divider"))
                }
            }
        },
        measurePolicy = metrics,
    )
}

// `ui.stat` — a single large figure under its label, with an optional delta
// and an optional caption below it.
@Composable
fun StatView(host: UiTreeHost, node: UiNode, modifier: Modifier, hidden: Boolean = false) {
    Column(
        modifier = modifier
            .testTag("ui-tree-stat")
            // Merged on the root so accessibility services read the parts as one fact.
            .semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BasicText(
            host.inline(node.text("label"), Palette.inkMuted),
            style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkMuted),
        )
        // Only the `accent` tone recolours the figure; every other tone keeps ink.
        val figureColour =
            if (UiTone.of(node.string("tone")) == UiTone.Accent) Palette.accent else Palette.ink
        // The same raw text is both styled for display and handed to the roll as its own argument.
        val value = node.text("value")
        RollingText(
            host.inline(value, figureColour),
            textStyle(TextStyle.TitleL).copy(color = figureColour),
            Modifier,
            value,
            hidden,
        )
        // Rendered only when the node carries a delta.
        node.string("delta")?.let { delta ->
            // A non-default tone colours the delta; otherwise the secondary ink holds.
            val deltaColour = UiTone.of(node.string("tone"))
                .takeIf { it != UiTone.Default }
                ?.ink
                ?: Palette.inkSecondary
            BasicText(
                host.inline(delta, deltaColour),
                style = textStyle(TextStyle.LabelL).copy(color = deltaColour),
            )
        }
        // As with the delta, a node without a caption adds no child to the column.
        node.string("caption")?.let { caption ->
            BasicText(
                host.inline(caption, Palette.inkMuted),
                style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkMuted),
            )
        }
    }
}

// `ui.datetime` — a date/time value, formatted by `UiDateText` with the node's
// `format` and `timeZone` and the host's time format.
@Composable
fun DateTimeView(host: UiTreeHost, node: UiNode, modifier: Modifier, hidden: Boolean = false) {
    // Read alongside the node's own `format` and `timeZone`, so the shown text follows the host's
    // time format.
    val timeFormat = host.time()
    val value = node.text("value")
    val display = UiDateText.of(
        value,
        node.string("format"),
        node.string("timeZone"),
        timeFormat,
    )
    // The raw value keys the roll, so only a change of the value itself animates.
    RollingText(
        AnnotatedString(display),
        textStyle(TextStyle.BodyL).copy(color = Palette.ink),
        modifier.testTag("ui-tree-datetime"),
        value,
        hidden,
    )
}
