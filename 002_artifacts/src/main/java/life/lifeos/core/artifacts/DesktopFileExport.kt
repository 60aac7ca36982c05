/*
 * Lets a desktop user choose where exported artifact files go, then copies them there. choose
 * shows a native save dialog for one file or a folder chooser otherwise, and returns null if the
 * user cancels. write then copies into that Document, or into the Folder under names from free, so
 * files already in the folder are kept.
 */
package life.lifeos.core.artifacts

import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import javax.swing.JFileChooser

object DesktopFileExport {
    fun choose(files: List<ArtifactFile>): ExportDestination? {
        // Only exactly one file gets a save dialog prefilled with its name; zero or several files
        // get the folder chooser.
        if (files.size == 1) {
            val picker = FileDialog(null as Frame?, files.first().name, FileDialog.SAVE).apply {
                setFile(files.first().name)
            }
            picker.isVisible = true
            val chosen = picker.file ?: return null
            return ExportDestination.Document(File(picker.directory, chosen))
        }
        val chooser = JFileChooser().apply {
            fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        }
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return null
        return chooser.selectedFile?.let(ExportDestination::Folder)
    }

    fun write(files: List<ArtifactFile>, destination: ExportDestination) {
        when (destination) {
            is ExportDestination.Document -> copy(files.first(), destination.file)
            is ExportDestination.Folder -> files.forEach { exported ->
                copy(exported, free(destination.directory, exported.name))
            }
        }
    }

    /** A file in [directory] named [name], or "stem (n).ext" for the first n from 2 that is not taken. */
    internal fun free(directory: File, name: String): File {
        val first = File(directory, name)
        if (!first.exists()) return first
        // A leading dot or no dot leaves the extension empty: "a.tar.gz" yields "a.tar (2).gz",
        // ".env" yields ".env (2)".
        val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
        val stem = name.substring(0, dot)
        val type = name.substring(dot)
        return generateSequence(2, Int::inc)
            .map { File(directory, "$stem ($it)$type") }
            .first { !it.exists() }
    }

    private fun copy(exported: ArtifactFile, target: File) {
        // An existing target is replaced rather than making the copy fail.
        Files.copy(
            exported.file.toPath(),
            target.toPath(),
            StandardCopyOption.REPLACE_EXISTING,
        )
    }
}
