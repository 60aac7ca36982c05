/*
 * Serializable input for updating a browser egress device; fields defaulting to null may be
 * omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Only clientRequestId and expectedRevision are required; credentials reuse the create-input type.
 */
@Serializable
data class UpdateBrowserEgressDeviceInput(
    val clientRequestId: String,
    val credentials: CreateBrowserEgressDeviceInputCredentials? = null,
    val expectedRevision: String,
    val host: String? = null,
    val name: String? = null,
    val port: Double? = null,
)
