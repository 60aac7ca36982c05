/*
 * Serializable outcome of one webhook command; reasonCode defaults to null, so it may be absent
 * from input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWebhookCommandReceipt(
    val action: CancelRepositoryWebhookCommandAction,
    val bindingId: String,
    val id: String,
    val reasonCode: String? = null,
    val revision: Long,
    val state: RepositoryWebhookCommandReceiptState,
)
