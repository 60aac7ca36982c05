package life.lifeos.core.artifacts

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.strings.StringKeys

/**
 * The action executor. It RUNS the given target — it builds no actions of its
 * own (see [ArtifactActionTarget]) — and owns the async pipelines that need the
 * artifact CONTENT (export then share, export then save, read the whole file).
 */
internal class ArtifactActionRunner(
    private val presenter: ArtifactPresenter,
    private val target: ArtifactActionTarget,
    private val copy: (String) -> Unit,
) {
    private val artifact: RoomArtifact = target.origin.artifact
    private val roomId: String = target.origin.roomId

    /** True when [action] takes the coroutine path rather than [runNow]. */
    fun isAsync(action: ArtifactAction): Boolean =
        action == ArtifactAction.Download ||
            action == ArtifactAction.Share ||
            action == ArtifactAction.Copy

    /**
     * Runs [action]. Download and Share try [generated] first and fall back to
     * the artifact itself when it produced no file.
     */
    suspend fun run(action: ArtifactAction) {
        when (action) {
            // The fallback saves just this one artifact, wrapped in a single-element list.
            ArtifactAction.Download -> if (!generated(action)) presenter.saveToFiles(listOf(artifact), roomId)
            ArtifactAction.Share -> if (!generated(action)) presenter.share(artifact, roomId)
            ArtifactAction.Copy -> copyCode()
            else -> runNow(action)
        }
    }

    fun runNow(action: ArtifactAction) {
        // Maximize always opens the viewer, even if the target registers a handler for it.
        if (action == ArtifactAction.Maximize) {
            presenter.open(target.origin, target.members)
            return
        }
        // A handler registered for Pencil overrides annotation; annotation runs only when the
        // target supplies none.
        if (action == ArtifactAction.Pencil && action !in target.handlers) {
            presenter.annotate(target.origin)
            return
        }
        val handler = target.handlers[action]
        // A missing handler is logged and the action does nothing; it is never thrown.
        if (handler == null) {
            presenter.logger.error("artifact_action_unhandled", mapOf("action" to action.testId, "artifact" to artifact.id))
            return
        }
        handler()
    }

    /**
     * Runs the WHOLE generated pipeline for [action] (export THEN share, export
     * THEN save): the export runs and completes before its sink is invoked.
     * Returns whether it produced the file; false means the target has no
     * export for [action] or the export built nothing, and the caller falls
     * back to the artifact itself.
     */
    private suspend fun generated(action: ArtifactAction): Boolean {
        val export = target.exports[action] ?: return false
        val file = export.build()
        if (file == null) {
            presenter.logger.warning("artifact_export_fallback", mapOf("action" to action.testId, "artifact" to artifact.id))
            return false
        }
        // Every action other than Share saves the file, so an export registered under Download
        // ends in a save.
        if (action == ArtifactAction.Share) presenter.shareGenerated(file) else presenter.saveGenerated(file)
        return true
    }

    private suspend fun copyCode() {
        // A body that is already in memory is copied as is; otherwise the whole
        // saved file is read. When neither yields text, nothing is copied.
        val code = ArtifactCode.complete(artifact) ?: readFile() ?: return
        copy(code)
        // The notice is reported only after the text has reached the clipboard callback.
        presenter.report(ArtifactNotice.Done(StringKeys.conversationCodeCopyCopied_vPcT2i0))
    }

    /** Reads the whole saved file as text; null when there is none or it cannot be read. */
    private suspend fun readFile(): String? {
        val file = presenter.localFile(artifact, roomId) ?: return null
        return try {
            // The blocking read runs on the IO dispatcher, off the caller's thread. Only
            // IOException is caught; other failures propagate to the caller.
            withContext(Dispatchers.IO) { file.file.readText() }
        } catch (failure: IOException) {
            // Nothing to copy; log only the exception class and tell the user.
            presenter.logger.warning("artifact_code_unreadable", mapOf("artifact" to artifact.id, "reason" to failure.javaClass.simpleName))
            presenter.report(ArtifactNotice.Refused(StringKeys.nativeArtifactsFileFailed_vPcT2i0))
            return null
        }
    }
}
