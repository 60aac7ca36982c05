package life.lifeos.core.telegram

import java.util.concurrent.CancellationException
import kotlin.time.Duration

import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatchParts

/**
 * Waits for one async Hub job without ever letting a RE-READ's own failure escape the wait.
 *
 * A re-read's failure SETTLES the wait instead of throwing: it becomes a named [TelegramJobSteps.lost]
 * outcome for the caller to log. The number of RE-READS is capped, with the give-up going through
 * [TelegramJobSteps.lost] too. A CANCELLATION from the re-read is the one failure propagated as-is;
 * see [reread].
 */
internal class TelegramJobWait(
    private val hints: HubWatchParts,
    private val interval: Duration,
) {

    /**
     * Waits for the job [started] describes, calling [progress] on the started value and on every
     * answered re-read. Returns the wait's [F]inal outcome, whatever path produced it.
     */
    suspend fun <S, F> await(
        started: S,
        steps: TelegramJobSteps<S, F>,
        progress: (S) -> Unit,
    ): F {
        // The progress callback sees the started value before anything is checked. A job that is
        // already settled therefore still reports once and makes no re-read.
        var rereads = 0
        var hold = started

        do {
            progress(hold)
            val settled = steps.settle(hold)
            if (settled != null) return settled

            rereads += 1
            // The count rises before the check, so up to 1800 re-reads run. The answer from the
            // last one is still offered to settle on the next loop before the wait gives up.
            if (rereads > MAXIMUM_REREADS) return steps.lost(hold, UNANSWERED, null)

            // The pause comes before each re-read, so the first re-read happens one interval after
            // the start.
            hints.sleeper.sleep(interval)
            when (val read = reread(hold, steps.read)) {
                is Read.Answered -> hold = read.value
                is Read.Lost -> return steps.lost(hold, read.error.logReason, read.error)
            }
        } while (true)
    }

    /**
     * Re-reads the job, retrying a TRANSIENT transport failure after sleeping one [interval], up to
     * [READ_ATTEMPTS] attempts in all. Any other failure, or the last attempt's, becomes [Read.Lost].
     * A CANCELLATION propagates untouched instead of being treated as a failed read.
     */
    private suspend fun <S> reread(current: S, read: suspend (S) -> S): Read<S> {
        var attempt = 1

        while (true) {
            try {
                return Read.Answered(read(current))
            } catch (cancelled: CancellationException) {
                // This is caught ahead of ApiError so that cancelling the coroutine always ends
                // the wait instead of becoming a lost outcome.
                throw cancelled
            } catch (error: ApiError) {
                // A transport error that reports a cancellation is not retried.
                val transient = error is ApiError.Transport && !error.isCancellation
                // If the third attempt fails, the re-read is lost. So one re-read makes at most
                // three calls and two extra pauses.
                if (!transient || attempt >= READ_ATTEMPTS) return Read.Lost(error)
                attempt += 1
                hints.sleeper.sleep(interval)
            }
        }
    }

    /** One re-read either answered or named the reason it could not. */
    private sealed interface Read<out S> {
        class Answered<S>(val value: S) : Read<S>
        class Lost(val error: ApiError) : Read<Nothing>
    }

    companion object {
        /** The reason a [TelegramJobSteps.lost] carries when the job never settles within the re-read cap. */
        const val UNANSWERED = "telegram_job_unanswered"

        /** The most re-reads one wait makes before giving up on the job. */
        private const val MAXIMUM_REREADS = 1800

        /** One attempt plus two backed-off retries per re-read on a transient transport blip. */
        private const val READ_ATTEMPTS = 3
    }
}
