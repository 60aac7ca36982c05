/*
 * Shows an artifact's preview text in a read-only field where the user can drag-select a span, and
 * reports that span to the model as the chosen context. The field's value and last text layout are
 * remembered per preview. The model's current text selection drives a highlight drawn behind the
 * covered lines, plus a caption with the selected length. A select hint appears when nothing is
 * chosen, and a truncation caption appears when the preview was cut short.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.TextFieldValue

import life.lifeos.core.contracts.ArtifactSelectionText
import life.lifeos.core.contracts.ArtifactTextContextPreview
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.PlateShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.strings.StringKeys

/**
 * Vertical padding inside the sunken plate; horizontal padding uses a separate spacing step.
 */
private val NOTE_TEXT_INSET = Spacing.n14

@Composable
internal fun ArtifactNoteText(
    model: ArtifactNoteModel,
    preview: ArtifactTextContextPreview,
) {
    // Keyed on preview, so switching to another preview resets the field and drops any selection
    // made in the old text.
    var value by remember(preview) { mutableStateOf(TextFieldValue(preview.text)) }
    // Stays null until the first layout pass, and selectedPlate draws nothing until then.
    var layout by remember(preview) { mutableStateOf<TextLayoutResult?>(null) }
    // Null when the model holds no selection or a selection of another kind, so those cases show
    // the hint rather than a highlight.
    val chosen = model.selection as? ArtifactSelectionText
    val highlight = Modifier.selectedPlate(layout, chosen)
    CompositionLocalProvider(
        LocalTextSelectionColors provides TextSelectionColors(
            backgroundColor = Palette.infoSoft,
            handleColor = Palette.info,
        ),
    ) {
        // Read-only still lets the user move the selection, so onValueChange fires only for
        // selection changes.
        BasicTextField(
            value = value,
            onValueChange = {
                value = it
                if (!it.selection.collapsed) {
                    // min and max normalise a backward drag, so selecting from 9 back to 4 reports
                    // 4..9.
                    model.choose(ArtifactNoteSelection.text(
                        preview.text,
                        it.selection.min..it.selection.max,
                    ))
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = LayoutMetrics.documentPreviewMaxHeight)
                .surface(SurfaceTone.Sunken, PlateShape)
                .padding(horizontal = Spacing.step4, vertical = NOTE_TEXT_INSET)
                .verticalScroll(rememberScrollState())
                .testTag("artifact-note-preview"),
            enabled = !model.busy,
            readOnly = true,
            textStyle = textStyle(TextStyle.BodyS).copy(color = Palette.ink),
            singleLine = false,
            onTextLayout = { layout = it },
            cursorBrush = SolidColor(Palette.info),
            decorationBox = { field ->
                Box(highlight, contentAlignment = Alignment.TopStart) { field() }
            },
        )
    }
    if (chosen == null) {
        LifeOSText(
            text(StringKeys.conversationArtifactsContextPreviewSelectHint),
            TextStyle.Caption,
            color = Palette.inkMuted,
        )
    }
    if (preview.truncated) {
        LifeOSText(
            text(StringKeys.conversationArtifactsContextPreviewTruncated),
            TextStyle.Caption,
            color = Palette.inkMuted,
        )
    }
    // The count is end minus start, so a chosen range 3 to 7 reports 4.
    if (chosen != null) {
        InlineStatus(
            text(
                StringKeys.conversationArtifactsContextPreviewSelectedLength,
                mapOf("count" to (chosen.end - chosen.start).toInt()),
            ),
            modifier = Modifier.testTag("artifact-note-selection"),
            tone = InlineStatusTone.Info,
        )
    }
}

// Draws a rounded highlight behind the full lines covered by the chosen range.
@Composable
private fun Modifier.selectedPlate(
    layout: TextLayoutResult?,
    selection: ArtifactSelectionText?,
): Modifier {
    val color = Palette.infoSoft
    // Text length bounds the offsets below; an empty or not-yet-laid-out text yields 0 and skips
    // drawing.
    val last = layout?.layoutInput?.text?.length ?: 0
    if (layout == null || selection == null || last == 0) return this

    val first = layout.getLineForOffset(selection.start.toInt().coerceIn(0, last - 1))
    // End is treated as exclusive, so the last covered character is end minus 1. In a 10-character
    // text, 3 to 7 looks up offsets 3 and 6, and clamping keeps both within 0 to 9.
    val end = layout.getLineForOffset((selection.end.toInt() - 1).coerceIn(0, last - 1))
    // Recomputed only when the layout, the line span or the colour changes, so scrolling or
    // recomposing alone reuses it.
    val draw: DrawScope.() -> Unit = remember(layout, first, end, color) {
        {
            val bleed = Spacing.step1.toPx()
            val lift = Spacing.section.toPx()
            val top = layout.getLineTop(first) - lift
            // Bleed widens the plate past the text on both sides.
            val width = size.width + 2f * bleed
            // This equals the line span plus lift at top and bottom, because top already subtracts
            // lift.
            val height = layout.getLineBottom(end) + lift - top
            val radius = Metrics.artifactNoteSelectionRadius.toPx()
            drawRoundRect(
                color = color,
                topLeft = Offset(-bleed, top),
                size = Size(width, height),
                cornerRadius = CornerRadius(radius, radius),
            )
        }
    }
    // Drawn behind the decoration box, which holds only the field at top-start, so line positions
    // from the layout line up with the text.
    return drawBehind(draw)
}
