package life.lifeos.core.artifacts

import java.io.File

/** Where an export is written: a directory or a single file. */
sealed interface ExportDestination {
    /**
     * Folder names a directory; Document names the single output file.
     */
    data class Folder(val directory: File) : ExportDestination
    data class Document(val file: File) : ExportDestination
}
