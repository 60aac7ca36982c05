/*
 * Carries one optional label, and EncodeDefault writes it even when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class LocationLabelAnswer(
    @EncodeDefault
    val label: String? = null
)
