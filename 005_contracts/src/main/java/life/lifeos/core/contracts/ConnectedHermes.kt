/*
 * Holds a URL, link ID and token as one kotlinx-serializable value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName pins its JSON key, so renaming a property keeps the wire format unchanged.
 */
@Serializable
data class ConnectedHermes(
    @SerialName("a2aUrl")
    val a2aUrl: String,
    @SerialName("linkId")
    val linkId: String,
    @SerialName("token")
    val token: String,
)
