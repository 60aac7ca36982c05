/*
 * Wraps one identifier string for serialization under the key "identifier".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class EmailLookup(
    @SerialName("identifier")
    val identifier: String,
)
