/*
 * Reads a delimited text file into a TableLoad state on the IO dispatcher and renders one of three
 * outcomes: a loading indicator, a failure state, or the table. Once a table is ready, its shape
 * is passed to the caller. A failed read is logged instead. A table with no header shows an empty
 * state. TableBody converts the table into cells once per table and adds a truncation note when
 * needed.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.TableShape
import life.lifeos.core.artifacts.TableText
import life.lifeos.core.artifacts.TextTable
import life.lifeos.core.designsystem.DataTable
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Renders a delimited text file as a [DataTable] via [TableText].
 * Loading and read failures are shown as explicit states.
 */
@Composable
fun TableDocumentView(
    file: File,
    delimiter: Char,
    services: ArtifactServices,
    onShape: (TableShape) -> Unit,
) {
    // Lets the effect below call the latest onShape without restarting when the caller passes a
    // new lambda.
    val report by rememberUpdatedState(onShape)
    val load =
        produceState<TableLoad>(TableLoad.Loading, file, delimiter) {
            // Moves file access off the main thread.
            value = withContext(Dispatchers.IO) { read(file, delimiter) }
        }.value
    // Keyed on the load result, so each new outcome reports or logs once rather than on every
    // recomposition.
    LaunchedEffect(load) {
        when (load) {
            is TableLoad.Ready -> {
                report(load.table.shape)
            }

            TableLoad.Loading -> {
                Unit
            }

            is TableLoad.Failed -> {
                // Only the exception class name is logged, never the file contents or path.
                services.logger.warning("viewer_table_unreadable", mapOf("reason" to load.reason))
            }
        }
    }
    when (load) {
        TableLoad.Loading -> {
            LoadingState(text(StringKeys.conversationArtifactsCardDownloading))
        }

        is TableLoad.Failed -> {
            EmptyState(
                icon = IconName.FILE_SPREADSHEET,
                title = text(StringKeys.nativeArtifactsFileFailed),
                testId = "viewer-table-failed",
            )
        }

        is TableLoad.Ready -> {
            // A successful read with no header columns is treated as empty rather than drawn as a
            // blank grid.
            if (load.table.header.isEmpty()) {
                EmptyState(
                    icon = IconName.FILE_SPREADSHEET,
                    title = text(StringKeys.nativeArtifactsPreviewUnavailableEmpty),
                    testId = "viewer-table-empty",
                )
            } else {
                TableBody(load.table)
            }
        }
    }
}

/**
 * Only IOException becomes Failed; any other exception thrown while parsing escapes the producer
 * coroutine.
 */
private fun read(file: File, delimiter: Char): TableLoad =
    try {
        TableLoad.Ready(
            file.inputStream().bufferedReader(Charsets.UTF_8).use { TableText.read(it, delimiter) },
        )
    } catch (failure: IOException) {
        // A missing file, for example, yields "FileNotFoundException".
        TableLoad.Failed(failure::class.java.simpleName)
    }

@Composable
fun TableBody(table: TextTable) {
    // Cell conversion reruns only when the table instance changes.
    val cells = remember(table) { TableCells.of(table) }
    Column(Modifier.fillMaxSize().testTag("viewer-table")) {
        // The weight lets the grid fill the leftover height while keeping room for the truncation
        // label beneath it.
        DataTable(cells.columns, cells.rows, Modifier.weight(1f).fillMaxWidth())
        if (table.truncated) {
            LifeOSText(
                text(StringKeys.nativeArtifactsTextTruncated),
                style = TextStyle.Label,
                color = Palette.inkMuted,
                modifier = Modifier.padding(Spacing.step4).testTag("viewer-table-truncated"),
            )
        }
    }
}
