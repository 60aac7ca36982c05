/*
 * Serializable container pairing one model id with its RuntimeModelProviderView entries, plus a
 * separate model-level vendorServed flag encoded alongside.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeModelProvidersView(
    @SerialName("modelId")
    val modelId: String,
    @SerialName("providers")
    val providers: List<RuntimeModelProviderView>,
    @SerialName("vendorServed")
    val vendorServed: Boolean,
)
