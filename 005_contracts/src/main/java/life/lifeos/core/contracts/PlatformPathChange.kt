/*
 * Serializable change record for one path; EncodeDefault keeps a null before or after in the
 * output.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class PlatformPathChange(
    @EncodeDefault val after: String? = null,
    @EncodeDefault val before: String? = null,
    val path: String
)
