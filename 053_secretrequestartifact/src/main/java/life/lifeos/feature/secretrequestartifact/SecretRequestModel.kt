package life.lifeos.feature.secretrequestartifact

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.FillSecretRequest
import life.lifeos.core.contracts.SecretRequestResponse
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * Drives the secret-request card. Refusals are logged by request id and reason only, never with the
 * value that was typed.
 *
 * After a refusal that closes the request, this re-reads its own view so the card shows the
 * server's current account of it.
 */
class SecretRequestModel internal constructor(
    val requestId: String,
    private val api: SecretRequestApi,
    private val logger: Logger,
) {

    /**
     * Starts as Loading, and stays there until load() settles.
     */
    private val mutablePhase = MutableStateFlow<SecretRequestPhase>(SecretRequestPhase.Loading)
    val phase: StateFlow<SecretRequestPhase> = mutablePhase.asStateFlow()

    /**
     * Non-null while a fill or revoke is in flight. run() turns away new calls until it is null
     * again.
     */
    private val mutableRunning = MutableStateFlow<SecretRequestRun?>(null)
    val running: StateFlow<SecretRequestRun?> = mutableRunning.asStateFlow()

    /**
     * Holds only fill or revoke failures. It is cleared when a new run starts and by
     * dismissRefusal(). Load failures go to phase instead.
     */
    private val mutableRefusal = MutableStateFlow<ApiError?>(null)
    val refusal: StateFlow<ApiError?> = mutableRefusal.asStateFlow()

    /** Reads the card. A refusal here ends in `SecretRequestPhase.Refused`, never a partial card. */
    suspend fun load() {
        mutablePhase.value =
            try {
                SecretRequestPhase.Ready(api.view(requestId).request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val error = ApiError.wrap(e)
                logger.warning(
                    "secret_request_card_unread",
                    mapOf("request" to requestId, "reason" to error.logReason),
                )
                SecretRequestPhase.Refused(error)
            }
    }

    /**
     * Fills the requested field. `true` on success; on `false` the refusal has already been
     * recorded in [refusal].
     */
    suspend fun fill(input: FillSecretRequest): Boolean =
        run(SecretRequestRun.Fill, "secret_request_fill_failed") { api.fill(requestId, input) }

    /** Revokes the card. `true` once it is revoked. */
    suspend fun revoke(): Boolean =
        run(SecretRequestRun.Revoke, "secret_request_revoke_failed") { api.revoke(requestId) }

    fun dismissRefusal() {
        mutableRefusal.value = null
    }

    private suspend fun run(
        kind: SecretRequestRun,
        event: String,
        completion: suspend () -> SecretRequestResponse,
    ): Boolean {
        // One completion at a time. A second gesture before the first settles must not race it.
        if (mutableRunning.value != null) return false

        mutableRunning.value = kind
        // Clears the last error so a stale refusal is not shown during a new attempt.
        mutableRefusal.value = null
        return try {
            val response = completion()
            mutablePhase.value = SecretRequestPhase.Ready(response.request)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val error = ApiError.wrap(e)
            logger.warning(event, mapOf("request" to requestId, "reason" to error.logReason))
            // Set before any re-read, so the error stays shown even if load() then ends in
            // Refused.
            mutableRefusal.value = error
            // A dead request settles the card, so read it back rather than guess its shape.
            if (error.code in CLOSED) load()
            false
        } finally {
            // Runs after any re-read too, so a new gesture cannot start while the card is being
            // read back.
            mutableRunning.value = null
        }
    }

    private companion object {
        /** Outcomes after which the card body must be replaced by the server's own account. */
        val CLOSED =
            setOf(
                "secret_request_consumed",
                "secret_request_expired",
                "secret_request_unknown",
            )
    }
}
