/*
 * Tells whether a queued message's attachments still exist: messages with no attachments, or
 * younger than DRAFT_RENEW_AFTER, count as live without probing, and otherwise each attachment is
 * fetched one byte at a time. An ApiError with the GONE code marks that attachment expired, while
 * any other failure ends the whole check as Unknown. expiredRefusal builds a never-retried failure
 * carrying EXPIRED_CODE, the code that resendsWithoutExpiredDrafts matches.
 */
package life.lifeos.core.sync

import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError

/** Probes a queued message's attachments to tell whether its drafts are still live. */
class OutboxDrafts(
    private val api: MessengerApi,
    private val now: () -> Instant,
) {
    /** An unknown probe result makes the whole check Unknown. */
    suspend fun check(message: OutgoingMessage): DraftCheck {
        val ids = message.request.attachmentIds.orEmpty()
        // For example, a message created 19 hours ago returns Live with no network call.
        if (ids.isEmpty() || Duration.between(message.createdAt, now()) < DRAFT_RENEW_AFTER) {
            return DraftCheck.Live
        }
        val expired = ArrayList<String>()
        for (id in ids) {
            when (probe(message.roomId, id)) {
                true -> Unit
                false -> expired.add(id)
                null -> return DraftCheck.Unknown
            }
        }
        return if (expired.isEmpty()) DraftCheck.Live else DraftCheck.Expired(expired)
    }

    private suspend fun probe(roomId: String, artifactId: String): Boolean? =
        try {
            api.artifactBytes(roomId, artifactId, "bytes=0-0")
            true
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine is not reported as Unknown.
            throw e
        } catch (e: ApiError) {
            if (e.code == GONE) false else null
        } catch (_: Exception) {
            null
        }

    companion object {
        const val EXPIRED_CODE = "invalid_attachment"

        val DRAFT_RENEW_AFTER: Duration = Duration.ofHours(20)

        /** Error code telling that the probed artifact no longer exists. */
        private const val GONE = "unknown_artifact"

        fun expiredRefusal(): ApiError =
            ApiError.Failure(ApiFailure(EXPIRED_CODE, emptyMap(), FailureRetry.Never, 0L))
    }
}
