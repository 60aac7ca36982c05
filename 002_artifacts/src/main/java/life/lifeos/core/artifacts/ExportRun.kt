package life.lifeos.core.artifacts

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.strings.StringKeys

/**
 * Runs [work] on the IO dispatcher for the files of [job] and reports the outcome through
 * [presenter].
 *
 * A job that carries no files is logged and reported as refused without running [work].
 *
 * A failing [work] is logged under the event of the job's target and reported as refused rather
 * than rethrown. Cancellation is rethrown unchanged. The coroutine belongs to the receiver scope.
 */
fun CoroutineScope.write(
    presenter: ArtifactPresenter,
    job: ExportJob,
    work: (List<ArtifactFile>) -> Unit,
): Job = launch {
    // An empty job is logged under one fixed event whatever its target, and the caller still gets
    // a notice.
    if (job.files.isEmpty()) {
        presenter.logger.warning("artifact_export_lost", mapOf("target" to job.target.name))
        presenter.report(ArtifactNotice.Refused(StringKeys.nativeArtifactsExportLost))
        return@launch
    }
    // The cancellation catch must precede the general one: CancellationException is an Exception
    // and would otherwise be reported as refused.
    val notice = try {
        withContext(Dispatchers.IO) { work(job.files) }
        ArtifactNotice.Done(job.target.done)
    } catch (cancelled: CancellationException) {
        // A cancelled write stays cancelled rather than being reported as a storage failure.
        throw cancelled
    } catch (failure: Exception) {
        // Only the storage reason or class name is logged, never the exception message.
        presenter.logger.warning(job.target.event, mapOf("reason" to failure.reason()))
        ArtifactNotice.Refused(job.target.failed)
    }
    presenter.report(notice)
}

/**
 * The reason carried by an [ArtifactStorageError], or the simple class name of any other exception.
 */
private fun Exception.reason(): String = if (this is ArtifactStorageError) reason else javaClass.simpleName
