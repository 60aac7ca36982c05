package life.lifeos.core.featurekit.connectors

import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorCategory
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.ConnectorViewClient

/** Adds a coming-soon WhatsApp placeholder to a catalog that has no WhatsApp entry. */
object WhatsAppConnector {
    const val SERVICE_ID: String = "whatsapp"
    val category: ConnectorCategory = ConnectorCategory.ClientsAndSales

    /**
     * Built once and shared by every call. Apart from category, client, service id, state and the
     * empty list, its fields are null or false.
     */
    private val placeholder =
        ConnectorCatalogEntry(
            null,
            null,
            null,
            null,
            category,
            ConnectorViewClient.Lifeos,
            null,
            false,
            null,
            null,
            null,
            null,
            emptyList(),
            SERVICE_ID,
            ConnectorState.NotConnected,
        )

    /**
     * Returns true whenever no entry has the "whatsapp" id, which includes an empty list.
     */
    fun comingSoon(catalog: List<ConnectorCatalogEntry>): Boolean =
        catalog.none { it.serviceId == SERVICE_ID }

    /**
     * An empty catalog is returned unchanged. For example, [a, b] without WhatsApp becomes [a, b,
     * placeholder], while [] stays [].
     */
    fun withPlaceholder(catalog: List<ConnectorCatalogEntry>): List<ConnectorCatalogEntry> =
        if (catalog.isNotEmpty() && comingSoon(catalog)) catalog + placeholder else catalog
}
