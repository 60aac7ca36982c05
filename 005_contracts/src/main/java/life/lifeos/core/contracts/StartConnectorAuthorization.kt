/*
 * Serializable request payload for starting a connector authorization: a required client request
 * id plus optional settings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Only clientRequestId must be present when decoding; missing fields default to null, and scopeSet
 * goes through ConnectorScopeSetSerializer.
 */
@Serializable
data class StartConnectorAuthorization(
    val agentIds: List<String>? = null,
    val appBinding: String? = null,
    val assign: Boolean? = null,
    val clientRequestId: String,
    val loginHint: String? = null,
    val organizationId: String? = null,
    val portal: String? = null,
    val returnTo: String? = null,
    @Serializable(with = ConnectorScopeSetSerializer::class)
    val scopeSet: ConnectorScopeSet? = null,
)
