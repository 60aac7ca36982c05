package life.lifeos.core.featurekit.connectors

/**
 * Parsed OAuth return query: `state` plus the optional `code`, `error` and
 * `iss` parameters.
 */
data class ConnectorReturn(
    val state: String,
    val code: String? = null,
    val error: String? = null,
    val iss: String? = null,
)
