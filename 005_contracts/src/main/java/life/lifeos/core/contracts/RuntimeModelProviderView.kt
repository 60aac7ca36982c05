/*
 * Serializable record for a single provider; each SerialName keeps the JSON key identical to the
 * property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeModelProviderView(
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("vendor")
    val vendor: Boolean,
)
