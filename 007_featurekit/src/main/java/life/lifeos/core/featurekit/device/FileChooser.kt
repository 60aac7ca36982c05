package life.lifeos.core.featurekit.device

import java.awt.FileDialog
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.awt.KeyboardFocusManager
import java.io.File
import java.io.FileInputStream
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.featurekit.files.MimeTypes

/**
 * Picks files from the operating system with AWT's FileDialog.
 * On a headless machine the dialog cannot be shown, so the caller is told that.
 */
internal object FileChooser {
    val available: Boolean get() = !GraphicsEnvironment.isHeadless()

    /** What we were asked for, so the picker is constrained to a type. */
    enum class Kind(val extensions: List<String>) {
        // Extensions stay lowercase because the filter lowercases each name first, so "PHOTO.JPG"
        // matches.
        Images(listOf("jpg", "jpeg", "png", "gif", "webp", "heic", "heif", "bmp")),
        Media(Images.extensions + listOf("mp4", "m4v", "mov", "webm", "mkv")),
        Contacts(listOf("vcf", "vcard")),

        /** No constraint on the type. */
        Any(emptyList()),
    }

    /**
     * Returns the chosen files, or null when there is no desktop to show them on.
     * An empty list is the person deciding not to pick anything at all.
     */
    fun choose(kind: Kind, multiple: Boolean): List<IncomingContent>? {
        // This check runs before the FileDialog is built, because its constructor throws
        // HeadlessException without a display.
        if (GraphicsEnvironment.isHeadless()) return null

        // The focused frame becomes the parent when there is one. A focused dialog or no window
        // gives a null owner.
        val owner: Frame? =
            (KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow as? Frame)
        val dialog = FileDialog(owner, "", FileDialog.LOAD)
        dialog.isMultipleMode = multiple
        if (kind.extensions.isNotEmpty()) {
            // Seeds the name field with a pattern like "*.vcf;*.vcard".
            dialog.file = kind.extensions.joinToString(";") { "*.$it" }
            // A name without a dot yields "", which never matches, so such files are hidden.
            dialog.filenameFilter = java.io.FilenameFilter { _, name ->
                name.substringAfterLast('.', "").lowercase() in kind.extensions
            }
        }
        dialog.isVisible = true // modal; returns once the person chooses or cancels

        // A cancelled or aborted dialog yields no files.
        return (dialog.files ?: emptyArray<File>())
            .filter(File::isFile)
            .map { file ->
                IncomingContent(
                    displayName = file.name,
                    mime = MimeTypes.ofName(file.name),
                    open = { FileInputStream(file) },
                )
            }
    }

    /**
     * Choose where to write a file, by asking the operating system for a place to
     * save it.
     */
    fun chooseDestination(name: String): File? {
        // Callers must check available first. Without a display the FileDialog constructor throws
        // HeadlessException.
        val owner: Frame? =
            (KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow as? Frame)
        val dialog = FileDialog(owner, "", FileDialog.SAVE)
        // This is only a suggestion the person may edit.
        dialog.file = name
        dialog.isVisible = true // modal; returns once the person chooses or cancels
        // A cancelled save leaves no file chosen.
        return dialog.files.firstOrNull()
    }
}
