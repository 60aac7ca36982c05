/*
 * Serializable payload with an expected revision string; model is always encoded, so an unset
 * model is written as null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class SetMediaVideoModel(
    val expectedRevision: String,
    @EncodeDefault(EncodeDefault.Mode.ALWAYS) val model: String? = null,
)
