/*
 * Models one repository instance for kotlinx.serialization, pinning each property to a fixed key
 * and handing hosting and provider to their own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryInstance(
    @SerialName("basePath") val basePath: String,
    @SerialName("hosting")
    @Serializable(with = RepositoryHostingSerializer::class)
    val hosting: RepositoryHosting,
    @SerialName("id") val id: String,
    @SerialName("operationProfile") val operationProfile: String,
    @SerialName("origin") val origin: String,
    @SerialName("provider")
    @Serializable(with = RepositoryProviderSerializer::class)
    val provider: RepositoryProvider,
    @SerialName("version") @EncodeDefault val version: String? = null,
)
