/*
 * Turns the peer connection's callback-based session-description calls into suspend functions.
 * Both created and applied start the call with a one-shot observer and suspend until that observer
 * fires. On success the coroutine resumes with the new description, or with Unit for a set. On
 * failure it resumes with the exception built by rejected. addCandidate runs synchronously and
 * never suspends.
 */
package life.lifeos.core.callmedia

import dev.onvoid.webrtc.CreateSessionDescriptionObserver
import dev.onvoid.webrtc.RTCAnswerOptions
import dev.onvoid.webrtc.RTCIceCandidate
import dev.onvoid.webrtc.RTCOfferOptions
import dev.onvoid.webrtc.RTCPeerConnection
import dev.onvoid.webrtc.RTCSessionDescription
import dev.onvoid.webrtc.SetSessionDescriptionObserver
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import life.lifeos.core.calls.CallMediaFailure
import life.lifeos.core.observability.Logger

/**
 * One-shot SDP exchanges over the webrtc-java observer API: create, set, plus
 * an ICE add for the candidate trickle. Failures surface as typed media
 * failures plus a log line.
 */
class SdpSteps(
    private val connection: RTCPeerConnection,
    private val logger: Logger,
) {
    /**
     * The iceRestart flag is copied onto fresh offer options. The default of false gives an
     * ordinary offer; true asks for new ICE credentials.
     */
    suspend fun createOffer(iceRestart: Boolean = false): RTCSessionDescription =
        created("create_offer") { connection.createOffer(RTCOfferOptions().apply { this.iceRestart = iceRestart }, it) }

    suspend fun createAnswer(): RTCSessionDescription = created("create_answer") { connection.createAnswer(RTCAnswerOptions(), it) }

    suspend fun setLocal(description: RTCSessionDescription) = applied("set_local") { connection.setLocalDescription(description, it) }

    suspend fun setRemote(description: RTCSessionDescription) = applied("set_remote") { connection.setRemoteDescription(description, it) }

    /** Failures are logged and swallowed; VM errors still propagate. */
    fun addCandidate(candidate: RTCIceCandidate) {
        val outcome =
            try {
                Result.success(connection.addIceCandidate(candidate))
            } catch (failure: VirtualMachineError) {
                // This clause must come before the Error clause, because Error would also catch
                // VirtualMachineError and turn it into a logged warning.
                throw failure
            } catch (failure: Exception) {
                // Exceptions and the remaining Errors are kept as a failed Result, so a rejected
                // candidate is only logged.
                Result.failure(failure)
            } catch (failure: Error) {
                Result.failure(failure)
            }
        outcome.onFailure { logger.warning("call_ice_rejected", mapOf("reason" to (it.message ?: ""))) }
    }

    private suspend fun created(
        step: String,
        start: (CreateSessionDescriptionObserver) -> Unit,
    ): RTCSessionDescription =
        suspendCancellableCoroutine { continuation ->
            start(
                object : CreateSessionDescriptionObserver {
                    override fun onSuccess(description: RTCSessionDescription) = continuation.resume(description)

                    override fun onFailure(error: String?) = continuation.resumeWithException(rejected(step, error))
                },
            )
        }

    /**
     * Works like created, except that a successful set has no value to return, so the coroutine
     * resumes with Unit.
     */
    private suspend fun applied(
        step: String,
        start: (SetSessionDescriptionObserver) -> Unit,
    ) = suspendCancellableCoroutine { continuation ->
        start(
            object : SetSessionDescriptionObserver {
                override fun onSuccess() = continuation.resume(Unit)

                override fun onFailure(error: String?) = continuation.resumeWithException(rejected(step, error))
            },
        )
    }

    /** Logs the failed step and returns it as a typed failure. */
    internal fun rejected(
        step: String,
        reason: String?,
    ): CallMediaFailure {
        logger.warning("call_sdp_failed", mapOf("step" to step, "reason" to (reason ?: "")))
        // The step name, such as "set_remote", travels with the failure so callers can tell which
        // exchange was rejected.
        return CallMediaFailure.Negotiation(step)
    }
}
