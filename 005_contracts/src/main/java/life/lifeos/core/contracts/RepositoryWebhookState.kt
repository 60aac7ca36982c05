/*
 * Serializable webhook state; revision has no default, so decoding fails when it is missing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWebhookState(
    val receiverUrl: String? = null,
    val revision: Long,
    // Always written, even when null.
    @EncodeDefault val webhook: RepositoryWebhook? = null,
)
