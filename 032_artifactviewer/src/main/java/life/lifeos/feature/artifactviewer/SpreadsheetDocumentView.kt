/*
 * Shows one sheet of a spreadsheet file: it reads the chosen sheet off the main thread, then draws
 * a loading, failure or table state from the result. The selected sheet index is the only local
 * state. Changing it restarts the read and shows Loading again. A side effect keyed on each
 * finished load either passes the table's shape to the target's callback or logs why reading
 * failed. Failures show a localized message plus an action that opens the artifact externally.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.SpreadsheetBook
import life.lifeos.core.artifacts.SpreadsheetUnreadable
import life.lifeos.core.artifacts.XlsxBook
import life.lifeos.core.artifacts.openExternally
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The spreadsheet viewer: a sheet picker over a scrollable table. Reading happens
 * on [Dispatchers.IO].
 *
 * Every failure resolves to localized copy plus the open-externally action.
 */
@Composable
internal fun SpreadsheetDocumentView(target: SpreadsheetTarget, services: ArtifactServices) {
    // Keyed on the file, so opening a different file resets the selection to the first sheet
    // (index 0). Writing it from the sheet strip changes a produceState key, which triggers a
    // fresh read.
    val sheet = remember(target.file) { mutableIntStateOf(0) }
    val onShape = target.onShape
    // The effect below restarts only when the load changes, so this keeps it calling the newest
    // onShape callback without adding the callback as a key.
    val shape = rememberUpdatedState(onShape)

    val load = produceState<BookLoad>(BookLoad.Loading, target.file, sheet.intValue) {
        // produceState keeps the previous value across key changes, so this reset makes a sheet
        // switch show the loading state instead of the old sheet's table.
        value = BookLoad.Loading
        value = withContext(Dispatchers.IO) { read(target.file, sheet.intValue) }
    }.value

    // Runs once per distinct load result, so the shape is reported, or the failure logged, only
    // after each read finishes.
    LaunchedEffect(load) {
        when (val resolved = load) {
            is BookLoad.Ready -> shape.value(resolved.book.table.shape)
            is BookLoad.Failed -> services.logger.warning(
                name = "viewer_spreadsheet_unreadable",
                fields = mapOf("reason" to resolved.failure.reason),
            )
            // Nothing is reported while a read is still in progress.
            BookLoad.Loading -> Unit
        }
    }

    when (val resolved = load) {
        BookLoad.Loading -> LoadingState(
            label = text(StringKeys.nativeArtifactsPreviewPending),
        )

        is BookLoad.Failed -> SpreadsheetFailure(
            origin = target.origin,
            services = services,
            kind = resolved.failure.kind,
        )

        is BookLoad.Ready -> Column(modifier = Modifier.fillMaxSize()) {
            // The picker is drawn only when the book has at least two sheets.
            if (resolved.book.sheets.size > 1) {
                SheetStrip(
                    book = resolved.book,
                    onSelect = { index -> sheet.intValue = index },
                )
            }
            // An empty header row is treated as an empty sheet, whatever the body holds.
            if (resolved.book.table.header.isEmpty()) {
                EmptySheet()
            } else {
                TableBody(resolved.book.table)
            }
        }
    }
}

/**
 * Only SpreadsheetUnreadable becomes a Failed result; any other exception is not caught here and
 * leaves the produceState coroutine.
 */
private fun read(file: File, sheet: Int): BookLoad = try {
    BookLoad.Ready(XlsxBook.read(file, sheet))
} catch (failure: SpreadsheetUnreadable) {
    BookLoad.Failed(failure)
}

@Composable
private fun SheetStrip(book: SpreadsheetBook, onSelect: (Int) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
            .testTag("viewer-sheets"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        // A chip counts as selected against book.sheet, the index actually read, so the highlight
        // follows the loaded result rather than a pending click.
        book.sheets.forEachIndexed { index, name ->
            Chip(
                title = name,
                selected = index == book.sheet,
                testId = "viewer-sheet-$index",
                onClick = remember(onSelect, index) { { onSelect(index) } },
            )
        }
    }
}

@Composable
private fun EmptySheet() {
    EmptyState(
        icon = IconName.FILE_SPREADSHEET,
        title = text(StringKeys.nativeArtifactsPreviewUnavailableEmpty),
        testId = "viewer-table-empty",
    )
}

@Composable
private fun SpreadsheetFailure(
    origin: ArtifactViewing,
    services: ArtifactServices,
    kind: SpreadsheetUnreadable.Kind,
) {
    // The scope is tied to this composable, so a pending external open is cancelled if the failure
    // view leaves the composition.
    val scope = rememberCoroutineScope()
    EmptyState(
        icon = IconName.FILE_SPREADSHEET,
        title = text(failureKey(kind)),
        testId = "viewer-spreadsheet-failed",
        message = ArtifactCaption.title(origin.artifact, LocalLocalizer.current),
        actionTitle = text(StringKeys.conversationArtifactsOpenOpen),
        onAction = remember(scope, services, origin) {
            {
                scope.launch {
                    services.presenter.openExternally(origin.artifact, origin.roomId)
                }
            }
        },
    )
}

/**
 * This exhaustive when maps each of the three failure kinds to its own message key, so adding a
 * kind will not compile until it is given a key here.
 */
private fun failureKey(kind: SpreadsheetUnreadable.Kind) = when (kind) {
    SpreadsheetUnreadable.Kind.Corrupt -> StringKeys.nativeArtifactsPreviewUnavailableCorrupt
    SpreadsheetUnreadable.Kind.Encrypted -> StringKeys.nativeArtifactsPreviewUnavailableEncrypted
    SpreadsheetUnreadable.Kind.TooLarge -> StringKeys.nativeArtifactsPreviewUnavailableTooLarge
}
