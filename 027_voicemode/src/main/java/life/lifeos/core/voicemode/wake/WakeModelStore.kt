/*
 * Installs a model in stages. If the ready marker is missing, install downloads the archive into
 * root/<name>.zip.part through WakeArchive, trying each source in turn. It then unpacks into a
 * hidden staging directory, writes the marker last and renames the directory into place. Progress
 * fractions come from the download, followed by a single null while unpacking. IOExceptions are
 * rethrown as Model failures coded by code().
 */
package life.lifeos.core.voicemode.wake

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

import life.lifeos.core.observability.Logger

/** Installs Vosk models under [root] and reuses an install once its ready marker exists. */
class WakeModelStore(
    private val root: File,
    private val downloads: WakeDownloads,
    private val logger: Logger,
) {
    /**
     * A directory that exists without the marker, such as one left by an interrupted install,
     * returns null and is installed again.
     */
    fun installed(model: WakeModel): File? {
        val directory = root.resolve(model.name)
        return directory.takeIf { it.resolve(READY).isFile }
    }

    fun install(model: WakeModel, progress: (Double?) -> Unit): File {
        installed(model)?.let { return it }
        val archive = WakeArchive(model, root.resolve("${model.name}.zip.part"))
        return try {
            root.mkdirs()
            fetch(model, archive, progress)
            // Null marks the unpack phase, where no fraction is known, matching Preparing(null).
            progress(null)
            unpack(model, archive.file)
        } catch (failure: IOException) {
            throw WakeFailure(WakeFailureReason.Model, failure.code(), failure)
        }
    }

    private fun fetch(model: WakeModel, archive: WakeArchive, progress: (Double?) -> Unit) {
        // This initial value is thrown only when the model has no sources at all.
        var last: WakeFailure = WakeFailure(WakeFailureReason.Model, "model_sources_empty")
        // Sources are tried in list order. The first successful download returns. Each failure is
        // logged with its host before the next source is tried, and only the last failure reaches
        // the caller.
        for (source in model.sources) {
            try {
                archive.download(downloads.open(source, archive.resumeFrom()), progress)
                return
            } catch (failure: WakeFailure) {
                last = failure
            } catch (failure: IOException) {
                last = WakeFailure(WakeFailureReason.Model, failure.code(), failure)
            }
            logger.warning(
                "voice_wake_model_source_failed",
                mapOf("model" to model.name, "source" to source.host, "detail" to last.code),
            )
        }
        throw last
    }

    private fun unpack(model: WakeModel, archive: File): File {
        try {
            val staging = root.resolve(".${model.name}.unpacking")
            // Clearing the staging directory first keeps files from an earlier aborted unpack out
            // of the new install.
            staging.deleteRecursively()
            // The trailing separator keeps a sibling such as ".name.unpacking2" from passing the
            // prefix check.
            val base = staging.canonicalPath + File.separator
            ZipInputStream(archive.inputStream().buffered()).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entry ->
                    // drop everything up to the first '/' so the model's contents land
                    // directly under the staging directory
                    val relative = entry.name.substringAfter('/', "")
                    // For example, "vosk-model/am/final.mdl" becomes "am/final.mdl", while
                    // "vosk-model/" and top-level names with no '/' become empty and are skipped.
                    if (relative.isNotEmpty()) {
                        val target = staging.resolve(relative).canonicalFile
                        // an entry resolving outside the staging directory aborts the install
                        if (!target.path.startsWith(base)) throw WakeFailure(WakeFailureReason.Model, "model_entry_outside")
                        if (entry.isDirectory) target.mkdirs() else {
                            target.parentFile.mkdirs()
                            target.outputStream().use { zip.copyTo(it) }
                        }
                    }
                }
            }
            // The marker goes in only after every entry is extracted, so installed never accepts a
            // partial tree.
            staging.resolve(READY).writeText(model.sha256)
            val target = root.resolve(model.name)
            // Any previous directory is removed so the rename can succeed. renameTo reports
            // failure by returning false, which is turned into an IOException.
            target.deleteRecursively()
            if (!staging.renameTo(target)) throw IOException("model_rename_failed")
            return target
        } finally {
            // The archive is deleted whether unpacking succeeds or fails.
            archive.delete()
        }
    }

    private companion object {
        const val READY = ".ready"
    }
}
