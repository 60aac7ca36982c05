package life.lifeos.feature.connectorartifact

import life.lifeos.core.network.ApiError

/**
 * What the user most needs to see about a failed run.
 *
 * Whether Retry is offered is the platform's, passed through from the error.
 */
data class ConnectorRefusal(val run: ConnectorRun, val error: ApiError) {
    /**
     * Read on every access, so it follows the error's flag.
     */
    val offersRetry: Boolean get() = error.mayOfferRetry
}
