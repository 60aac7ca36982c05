package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing agents or catalog decode to null, but a missing connectors key fails decoding because it
 * has no default.
 */
@Serializable
data class ConnectorList(
    @SerialName("agents")
    val agents: List<ConnectorAgentSection>? = null,
    @SerialName("catalog")
    val catalog: List<ConnectorListCatalogItem>? = null,
    // Decoded leniently so that a malformed entry does not fail the whole list.
    @SerialName("connectors")
    @Serializable(with = TolerantListSerializer::class)
    val connectors: List<ConnectorCatalogEntry>,
)
