/*
 * Shows four percentage text fields for the left, top, width and height of a region on a note
 * image, and turns fractional selections into percent strings and back. The field text is local
 * state, and it is re-seeded from the model's selection whenever model.fieldVersion changes. Each
 * edit rebuilds a selection and passes it to model.choose, and a banner appears when the edit
 * can't be parsed. Sheets lay the fields out as two rows of two, and other hosts as one row of
 * four.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import life.lifeos.core.contracts.ArtifactSelection
import life.lifeos.core.contracts.ArtifactSelectionImage
import life.lifeos.core.contracts.ArtifactSelectionPoint
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Order matters: indices 0 to 3 stand for x, y, width and height, the same order used by
 * percentages and point.
 */
private val fields = listOf(
    RegionField(StringKeys.conversationArtifactsSelectionLeft, "artifact-note-left"),
    RegionField(StringKeys.conversationArtifactsSelectionTop, "artifact-note-top"),
    RegionField(StringKeys.conversationArtifactsSelectionWidth, "artifact-note-width"),
    RegionField(StringKeys.conversationArtifactsSelectionHeight, "artifact-note-height"),
)

@Composable
internal fun NoteImageFields(model: ArtifactNoteModel) {
    // Keyed on fieldVersion, so typing never re-seeds the text; only a new version reloads it from
    // the model.
    val regionValues = remember(model.fieldVersion) {
        mutableStateOf(percentages(model.selection))
    }
    // The original point is kept so that point() can copy it with only x and y replaced.
    val selectedPoint = remember(model.fieldVersion) {
        model.selection as? ArtifactSelectionPoint
    }
    val regionInvalid = remember(model.fieldVersion) { mutableStateOf(false) }
    val updateRegion: (Int, String) -> Unit = remember(
        selectedPoint,
        model,
        regionValues,
        regionInvalid,
    ) {
        { index, value ->
            val updated = regionValues.value.toMutableList().also { it[index] = value }
            // The text is stored before validation, so the field keeps what was typed even when it
            // is invalid.
            regionValues.value = updated
            // A point selection stays a point while width and height are left empty.
            val pointSelection = if (
                selectedPoint != null &&
                updated[2].isEmpty() &&
                updated[3].isEmpty()
            ) {
                point(updated, selectedPoint)
            } else {
                null
            }
            // If the input is not a point, the region parse is used instead; a null from it marks
            // the input invalid.
            val next = pointSelection ?: ArtifactNoteSelection.percentages(updated)
            regionInvalid.value = next == null
            // choose receives null when the input is invalid, so the model's selection is cleared
            // rather than left stale.
            model.choose(next, false)
        }
    }
    val renderField: @Composable (Int, Modifier) -> Unit = { index, modifier ->
        val field = fields[index]
        LabeledField(text(field.label), modifier) {
            LifeOSTextField(
                "",
                regionValues.value[index],
                { value -> updateRegion(index, value) },
                field.testId,
                enabled = !model.busy,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
        }
    }
    if (LocalSheetKind.current == SheetKind.Sheet) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step3)) {
            // Index 0 pairs with 1 (left, top) and index 2 pairs with 3 (width, height).
            listOf(0, 2).forEach { first ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
                    verticalAlignment = Alignment.Top,
                ) {
                    renderField(first, Modifier.weight(1f))
                    renderField(first + 1, Modifier.weight(1f))
                }
            }
        }
    } else {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.Top,
        ) {
            fields.indices.forEach { index ->
                renderField(index, Modifier.weight(1f))
            }
        }
    }
    if (regionInvalid.value) {
        Banner(
            text(StringKeys.errorsInvalidArtifactSelection),
            "artifact-note-region-error",
            tone = BannerTone.Error,
        )
    }
}

/**
 * A point fills only the first two fields, leaving width and height empty; no selection gives four
 * empty strings.
 */
private fun percentages(selection: ArtifactSelection?): List<String> = when (selection) {
    is ArtifactSelectionImage -> listOf(selection.x, selection.y, selection.width, selection.height)
        .map(::percent)
    is ArtifactSelectionPoint -> listOf(percent(selection.x), percent(selection.y), "", "")
    else -> List(4) { "" }
}

/**
 * Example: 0.125 becomes 12.5, then 12.50, then "12.5". For 0.5, stripping gives 5E+1, and
 * toPlainString turns it into "50".
 */
private fun percent(value: Double): String = BigDecimal.valueOf(value * 100)
    .setScale(2, RoundingMode.HALF_UP)
    .stripTrailingZeros()
    .toPlainString()

private fun point(values: List<String>, original: ArtifactSelectionPoint): ArtifactSelectionPoint? {
    // A comma is read as a decimal point, so "12,5" becomes 0.125; any unparsable text returns
    // null.
    val x = values[0].replace(',', '.').toDoubleOrNull()?.div(100.0) ?: return null
    val y = values[1].replace(',', '.').toDoubleOrNull()?.div(100.0) ?: return null
    // Both bounds are inclusive, so 0 and 100 percent are accepted.
    if (x !in 0.0..1.0 || y !in 0.0..1.0) return null
    return original.copy(x = x, y = y)
}
