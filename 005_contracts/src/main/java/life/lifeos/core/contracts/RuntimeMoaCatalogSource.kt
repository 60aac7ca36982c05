/*
 * Describes a catalog's origin: kind, observedAt and revision are each serialized under the same
 * name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes kind appear in output even when left at its default.
 */
@Serializable
data class RuntimeMoaCatalogSource(
    @SerialName("kind")
    @EncodeDefault
    val kind: String = "sub2api-account-models",
    @SerialName("observedAt")
    val observedAt: String,
    @SerialName("revision")
    val revision: String,
)
