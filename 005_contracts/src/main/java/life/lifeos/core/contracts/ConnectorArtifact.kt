/*
 * Serializable connector record needing only serviceId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes schemaVersion appear in output even at its default 1.
 */
@Serializable
public data class ConnectorArtifact(
    val appearance: ConnectorArtifactAppearance? = null,
    @EncodeDefault val schemaVersion: Long = 1L,
    val serviceId: String,
    val state: String? = null,
)
