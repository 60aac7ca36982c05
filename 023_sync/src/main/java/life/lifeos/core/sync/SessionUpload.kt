package life.lifeos.core.sync

import java.io.File
import java.io.RandomAccessFile
import java.util.UUID

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.CreateUploadSession
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.UploadSession
import life.lifeos.core.contracts.UploadSessionState
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * Send a file in parts through an upload session: open a session or resume a
 * live one, send the parts the server is still missing, then complete it and
 * wait for the server to verify the whole file.
 */
class SessionUpload(private val api: MessengerApi, private val sleeper: Sleeper, private val logger: Logger) {

    /**
     * Upload `job.file` and return the verified session.
     *
     * Throws [ApiError] for anything the server refuses, and an
     * [ApiError.Failure] with `upload_session_part_invalid` when `job.file`
     * no longer has the length the session was opened with.
     */
    suspend fun run(job: SessionJob, report: (SessionStep) -> Unit): UploadSession {
        var session = opened(job)
        report(SessionStep(session.id, sent(session), session.bytes))
        session = sendMissing(job.file, session, report)
        return verified(session, report)
    }

    private suspend fun opened(job: SessionJob): UploadSession {
        val prior = job.sessionId?.let { known(it) }
        if (prior != null && prior.state in LIVE) {
            return prior
        }
        val bytes = withContext(Dispatchers.IO) { job.file.length() }
        val declaration = CreateUploadSession(bytes, job.clientRequestId, job.mime, job.name, target = job.target)
        val opened =
            if (prior == null) {
                api.createUploadSession(declaration)
            } else {
                // A prior session that is no longer live gets a new request id, so the server is
                // not asked again under the id that produced it.
                api.createUploadSession(declaration.copy(clientRequestId = fresh(job.clientRequestId)))
            }
        if (opened.state in LIVE) {
            return opened
        }
        // A session that can no longer be resumed is replaced by a fresh one.
        logger.info("upload_session_replaced", mapOf("state" to opened.state.raw))
        // Only one replacement is tried; whatever state it comes back in is returned as is.
        return api.createUploadSession(declaration.copy(clientRequestId = fresh(job.clientRequestId)))
    }

    /** Look up a session by id, or null when the server no longer knows it. */
    private suspend fun known(id: String): UploadSession? = try {
        api.uploadSession(id)
    } catch (failure: ApiError.Failure) {
        // Only an unknown session counts as absent; any other refusal propagates.
        if (failure.failure.code == UNKNOWN) null else throw failure
    }

    private suspend fun sendMissing(
        file: File,
        session: UploadSession,
        report: (SessionStep) -> Unit,
    ): UploadSession {
        // Only an Open session takes parts; a resumed Verifying or Complete session goes straight
        // to verification.
        if (session.state != UploadSessionState.Open) {
            return session
        }
        // Parts are numbered from 1 to session.parts; those in session.received are skipped.
        val missing = ArrayDeque((1L..session.parts).filter { it !in session.received })
        if (missing.isEmpty()) {
            return session
        }
        var current = session
        val shared = PartShare(session, sent(session), report)
        coroutineScope {
            // A fixed number of workers draining the shared queue of missing parts.
            repeat(minOf(PARTS_IN_FLIGHT, missing.size)) {
                launch {
                    while (true) {
                        // The deque is shared by all workers and is not thread-safe, so every
                        // access holds its lock.
                        val part = synchronized(missing) { missing.removeFirstOrNull() } ?: return@launch
                        val content = withContext(Dispatchers.IO) { readPart(file, session, part) }
                        val renewed =
                            retried {
                                shared.attempt(part)
                                api.uploadSessionPart(session.id, part, content) { shared.sending(part, it) }
                            }
                        shared.sent(part)
                        // Whichever part finishes last sets the session returned, under the same
                        // lock as the queue.
                        synchronized(missing) { current = renewed }
                    }
                }
            }
        }
        return current
    }

    private suspend fun verified(session: UploadSession, report: (SessionStep) -> Unit): UploadSession {
        var current = if (session.state == UploadSessionState.Open) {
            api.completeUploadSession(session.id)
        } else {
            session
        }
        var polls = 0
        // At most 900 polls 2 seconds apart, about 30 minutes, before giving up.
        while (current.state == UploadSessionState.Verifying && polls < MAX_POLLS) {
            report(SessionStep(current.id, current.bytes, current.bytes, verifying = true))
            sleeper.sleep(POLL_INTERVAL)
            current = api.uploadSession(current.id)
            polls++
        }
        if (current.state == UploadSessionState.Complete) {
            return current
        }
        // A server failure code wins; a session still verifying after the last poll reports not
        // ready.
        val code = current.failure
            ?: if (current.state == UploadSessionState.Verifying) {
                NOT_READY
            } else {
                "upload_session_${current.state.raw}"
            }
        logger.warning("upload_session_failed", mapOf("state" to current.state.raw, "reason" to code))
        throw refusal(code)
    }

    /**
     * Send one part, waiting out a bounded number of `busy` refusals and
     * retrying a bounded number of broken sends with a growing pause.
     */
    private suspend fun retried(send: suspend () -> UploadSession): UploadSession {
        var busy = 0
        var broken = 0
        while (true) {
            try {
                return send()
            } catch (failure: ApiError) {
                when (PartRetry.of(failure)) {
                    PartRetry.Busy -> {
                        // The busy and broken counts are separate; the sixth busy refusal is
                        // thrown.
                        if (busy == MAX_BUSY_RETRIES) throw failure
                        busy += 1
                        // Pauses grow linearly: 2, 4, 6, 8, 10 seconds.
                        sleeper.sleep(BUSY_PAUSE * busy)
                    }
                    PartRetry.Broken -> {
                        if (broken == MAX_PART_RETRIES) throw failure
                        broken += 1
                        logger.info(
                            "upload_session_part_retried",
                            mapOf("reason" to failure.logReason, "attempt" to "$broken"),
                        )
                        // Pauses double: 1, 2, 4 seconds, then the fourth broken send is thrown.
                        sleeper.sleep(PART_RETRY_PAUSE * (1 shl (broken - 1)))
                    }
                    else -> throw failure
                }
            }
        }
    }

    private fun readPart(file: File, session: UploadSession, number: Long): ByteArray {
        // With partBytes 4 and bytes 10, part 3 starts at 8 and is 2 bytes long.
        val start = (number - 1) * session.partBytes
        val length = minOf(session.partBytes, session.bytes - start).toInt()
        return RandomAccessFile(file, "r").use { raf ->
            if (raf.length() != session.bytes) {
                // The file no longer has the length the session was opened with.
                throw refusal(PART_INVALID)
            }
            raf.seek(start)
            ByteArray(length).also { raf.readFully(it) }
        }
    }

    /** Bytes the server has already received, from its receipt of parts. */
    private fun sent(session: UploadSession): Long = session.received.sumOf { number ->
        minOf(session.partBytes, session.bytes - (number - 1) * session.partBytes)
    }

    private fun fresh(clientRequestId: String): String {
        // At most 100 characters of the old id plus a dash and 8 UUID characters.
        val suffix = UUID.randomUUID().toString().take(SUFFIX)
        return "${clientRequestId.take(PREFIX)}-$suffix"
    }

    /** A failure this client raises itself for a session it cannot go on with. */
    private fun refusal(code: String) = ApiError.Failure(ApiFailure(code, emptyMap(), FailureRetry.Safe, 0L))

    companion object {
        val POLL_INTERVAL = 2.toDuration(DurationUnit.SECONDS)
        const val MAX_POLLS = 900
        val BUSY_PAUSE = 2.toDuration(DurationUnit.SECONDS)
        val PART_RETRY_PAUSE = 1.toDuration(DurationUnit.SECONDS)
        const val MAX_BUSY_RETRIES = 5
        const val MAX_PART_RETRIES = 3

        /** Parts sent at the same time. */
        const val PARTS_IN_FLIGHT = 2

        private const val PREFIX = 100
        private const val SUFFIX = 8

        /** States of a session worth resuming. */
        private val LIVE = setOf(UploadSessionState.Open, UploadSessionState.Verifying, UploadSessionState.Complete)

        private const val UNKNOWN = "upload_session_unknown"
        private const val NOT_READY = "upload_session_not_ready"
        private const val PART_INVALID = "upload_session_part_invalid"
    }
}
