package life.lifeos.feature.administration.rules

import life.lifeos.core.contracts.AccountDeletionRequest

/**
 * Décommissionnement : demande de suppression du compte liée à la révision vue
 * et à un identifiant de requête.
 */
data class DecommissionIntent(val revision: String, val clientRequestId: String) {
    /**
     * Rebuilt on each read with the same identifier and revision, so retries send identical
     * requests.
     */
    val request: AccountDeletionRequest
        get() = AccountDeletionRequest(
            confirmation = CONFIRMATION,
            expectedRevision = revision,
            clientRequestId = clientRequestId,
        )

    companion object {
        const val CONFIRMATION = "DELETE-ACCOUNT"
    }
}
