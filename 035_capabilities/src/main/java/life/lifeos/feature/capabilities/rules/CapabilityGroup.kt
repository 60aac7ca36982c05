package life.lifeos.feature.capabilities.rules

import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorCategory

/** One category section of the catalog. */
data class CapabilityGroup(
    val category: ConnectorCategory,
    val entries: List<ConnectorCatalogEntry>,
)
