package life.lifeos.feature.secretrequestartifact

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.FillSecretRequest
import life.lifeos.core.observability.Logger

/// The trusted calls this extension exposes: submitting the secret through
/// `fill` and rejecting the request through `revoke`. Each call is logged
/// with its outcome.
class TrustedCalls(
    private val model: SecretRequestModel,
    private val logger: Logger,
    private val scope: CoroutineScope,
) {
    fun submit(input: FillSecretRequest, cleared: () -> Unit) =
        call(SUBMIT, cleared) { model.fill(input) }

    fun reject(cleared: () -> Unit) =
        call(REJECT, cleared) { model.revoke() }

    /**
     * Returns before the command finishes; `cleared` and the log entry run later inside `scope`.
     */
    private fun call(callId: String, cleared: () -> Unit, command: suspend () -> Boolean) {
        scope.launch {
            val done = command()
            /// Only a successful call clears the request; a refused one
            /// leaves it as it is.
            if (done) cleared()
            // Logged for both outcomes, after any clearing, with only ids and the outcome, never
            // the submitted input.
            logger.info(
                "secret_request_trusted_call",
                mapOf(
                    "request" to model.requestId,
                    "call" to callId,
                    "outcome" to if (done) "done" else "refused",
                ),
            )
        }
    }

    private companion object {
        /**
         * These ids become the "call" value in each log entry.
         */
        const val SUBMIT = "SubmitSecret"
        const val REJECT = "Reject"
    }
}
