package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Request that completes a connector authorization flow. `bindingVerifier` and
 * `state` are required; the callback values `code`, `error`, `iss` and
 * `returnParams` are optional and omitted when null.
 */
@Serializable
data class CompleteConnectorAuthorization(
    val bindingVerifier: String,
    val code: String? = null,
    val error: String? = null,
    val iss: String? = null,
    val returnParams: Map<String, String>? = null,
    val state: String,
)
