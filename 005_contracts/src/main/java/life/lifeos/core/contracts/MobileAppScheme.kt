/*
 * Wraps a single URL scheme string, serialized under the urlScheme key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileAppScheme(
    @SerialName("urlScheme") val urlScheme: String,
)
