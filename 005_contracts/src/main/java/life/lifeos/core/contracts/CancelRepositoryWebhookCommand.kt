/*
 * Wraps one action, serialized under the key "action" using that action type's own serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class CancelRepositoryWebhookCommand(@SerialName("action") val action: CancelRepositoryWebhookCommandAction)
