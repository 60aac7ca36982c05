package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Request body for an external agent turn.
 */
@Serializable
public data class ExternalAgentTurnBody(
    val ceilingRevision: Double,
    // Optional on decode; always written on encode, even when null.
    @EncodeDefault val integrationId: String? = null,
    val linkId: String,
    val scope: String,
)
