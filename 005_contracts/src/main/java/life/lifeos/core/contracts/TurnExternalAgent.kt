/*
 * Serializable record of a link, scope and numeric ceiling revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Because of EncodeDefault, integrationId is written to the output even when it is left null.
 */
@Serializable
data class TurnExternalAgent(
    val ceilingRevision: Double,
    @EncodeDefault val integrationId: String? = null,
    val linkId: String,
    val scope: String
)
