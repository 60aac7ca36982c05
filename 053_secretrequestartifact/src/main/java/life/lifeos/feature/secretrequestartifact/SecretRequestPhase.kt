/*
 * Tracks the card's load state: Loading at first, then Ready with the server's view or Refused
 * with its error.
 */
package life.lifeos.feature.secretrequestartifact

import life.lifeos.core.contracts.SecretRequestView
import life.lifeos.core.network.ApiError

/** The card's load lifecycle. */
sealed interface SecretRequestPhase {
    data object Loading : SecretRequestPhase

    data class Ready(val view: SecretRequestView) : SecretRequestPhase

    /**
     * Set only by load; fill and revoke refusals go to the model's separate refusal flow.
     */
    data class Refused(val error: ApiError) : SecretRequestPhase
}
