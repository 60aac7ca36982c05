package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.MarkRoomRead
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.LastSeenReporter
import life.lifeos.core.sync.ReadCandidate
import life.lifeos.core.sync.SyncTopic

/**
 * The conversation's read tracking: reports the messages the user has seen as
 * read via [LastSeenReporter] while the surface is [isActive].
 *
 * A failed report is logged and surfaced through [failure]; [retry] resends it.
 */
internal class ReadTracker(
    private val roomId: String,
    private val threadRootId: String?,
    private val services: AppServices,
    scope: CoroutineScope,
) {
    private val reporter: LastSeenReporter =
        LastSeenReporter(
            scope = scope,
            describe = { failure -> services.localizer.message(failure.apiError) },
            report = { request -> send(request) },
        )

    /** The most recent read-report failure, or null. */
    val failure: StateFlow<ApiError?> = reporter.error

    /** Whether read reporting is active. */
    var isActive: Boolean
        get() = reporter.isActive
        set(value) {
            reporter.isActive = value
        }

    /** Records that the user has seen [message]. */
    fun saw(message: RoomMessage) {
        // Both the id and the sequence go to the reporter, which decides what to send and when.
        reporter.saw(ReadCandidate(message.id, message.sequence))
    }

    /** Retries the last failed read report. */
    fun retry(): Unit = reporter.retry()

    /** Marks the request's message read for this room/thread. */
    private suspend fun send(request: ReadCandidate): Result<Unit> {
        val result =
            try {
                Result.success(
                    services.messenger.markRead(
                        roomId,
                        MarkRoomRead(messageId = request.messageId, threadRootId = threadRootId),
                    ),
                )
            } catch (cancellation: CancellationException) {
                // Rethrown so a cancelled coroutine stops here instead of being recorded as a
                // failed read report that [retry] would resend.
                throw cancellation
            } catch (thrown: Exception) {
                // Every other exception is wrapped as an [ApiError], so the failure can be mapped
                // by [readReport] and shown through [failure].
                Result.failure(ApiError.wrap(thrown))
            }
        // A successful report refreshes the messenger topic.
        if (result.isSuccess) services.sync.hub.invalidate(SyncTopic.Messenger)
        // Logs a failure and turns the stale-message code into [StaleRead] before the result
        // reaches the reporter.
        return result.readReport(roomId, services.logger)
    }
}
