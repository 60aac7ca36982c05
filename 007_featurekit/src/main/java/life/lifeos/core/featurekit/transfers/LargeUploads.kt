package life.lifeos.core.featurekit.transfers

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.UploadSession
import life.lifeos.core.network.ServerFeatures
import life.lifeos.core.sync.SessionJob
import life.lifeos.core.sync.SessionStep
import life.lifeos.core.sync.SessionUpload

/**
 * Moves a large artifact onto the server: checks the negotiated features, runs the
 * transfer through [TransferCenter], and hands the bytes to [SessionUpload].
 */
class LargeUploads internal constructor(
    private val features: ServerFeatures,
    private val transfers: TransferCenter,
    private val uploads: SessionUpload,
) {
    /**
     * With no features given, all() returns true.
     */
    fun enabled(vararg required: ServerFeature): Boolean = required.all(features::has)

    /**
     * Keyed by job.clientRequestId, the id cancel() takes; each step's fraction goes to transfer
     * progress before report sees the step.
     */
    suspend fun run(
        job: SessionJob,
        report: (SessionStep) -> Unit,
    ): UploadSession =
        transfers.run(job.clientRequestId) { progress ->
            uploads.run(job) { step ->
                progress(step.fraction)
                report(step)
            }
        }

    fun cancel(clientRequestId: String) {
        transfers.cancel(clientRequestId)
    }

    /**
     * 4L keeps the math in Long: 4,294,967,296 exceeds Int.
     */
    companion object {
        /** Size cap for room session uploads (4 GiB). */
        const val ROOM_SESSION_MAX_BYTES: Long = 4L * 1024 * 1024 * 1024
    }
}
