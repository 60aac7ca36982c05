package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, so renaming one changes the wire format.
 */
@Serializable
data class SiteVersion(
    val artifactId: String,
    val bytes: Long,
    val id: String,
    val revoked: Boolean,
    val sha256: String,
    /** Optional URL of this version; always encoded, even when null. */
    @EncodeDefault
    val url: String? = null,
)
