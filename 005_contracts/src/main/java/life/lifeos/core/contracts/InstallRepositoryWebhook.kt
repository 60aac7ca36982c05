/*
 * Defines the serializable request for installing a repository webhook, with JSON keys identical
 * to the property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing clientRequestId or expectedWebhookRevision becomes null;
 * expectedRevision, nativeHookId, profile and secret have no defaults, so omitting any of them
 * makes decoding fail.
 */
@Serializable
data class InstallRepositoryWebhook(
    @SerialName("clientRequestId")
    val clientRequestId: String? = null,
    @SerialName("expectedRevision")
    val expectedRevision: Long,
    @SerialName("expectedWebhookRevision")
    val expectedWebhookRevision: Long? = null,
    @SerialName("nativeHookId")
    val nativeHookId: String,
    @SerialName("profile")
    val profile: RepositoryWebhookProfile,
    @SerialName("secret")
    val secret: String,
)
