/*
 * Carries the JSON payload for connecting a task source by key, with the provider enum written
 * through TaskSourceProviderSerializer rather than the default enum encoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs only clientRequestId, key and provider; the four nullable fields fall back to
 * null when missing.
 */
@Serializable
public data class ConnectTaskSourceWithKey(
    @SerialName("baseUrl")
    val baseUrl: String? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("email")
    val email: String? = null,
    @SerialName("key")
    val key: String,
    @SerialName("organizationId")
    val organizationId: String? = null,
    @SerialName("provider")
    @Serializable(with = TaskSourceProviderSerializer::class)
    val provider: TaskSourceProvider,
    @SerialName("workspace")
    val workspace: String? = null,
)
