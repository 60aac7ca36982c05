/*
 * Serializable record pairing a config's effective SHA-256 with its global and optional override
 * revisions.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes overrideRevision even when it holds its null default.
 */
@Serializable
data class ConfigRevisionSource(
    val effectiveSha256: String,
    val globalRevision: String,
    @EncodeDefault val overrideRevision: String? = null,
)
