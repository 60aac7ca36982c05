package life.lifeos.feature.artifactviewer

import java.io.File

import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.TableShape

/**
 * The sheet a spreadsheet edit writes back into: the artifact being viewed plus
 * its file on disk.
 */
internal class SpreadsheetTarget(
    val origin: ArtifactViewing,
    val file: File,
    /** Hands a table shape back to the host. */
    val onShape: (TableShape) -> Unit,
)
