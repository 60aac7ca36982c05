/*
 * Describes one catalog item: a required service identifier plus an optional category, decoded by
 * a custom serializer and defaulting to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConnectorListCatalogItem(
    @SerialName("category")
    @Serializable(with = ConnectorCategorySerializer::class)
    val category: ConnectorCategory? = null,
    @SerialName("serviceId")
    val serviceId: String,
)
