package life.lifeos.feature.capabilities.rules

import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorState

/** The filter chips on the discovery screen. */
enum class CapabilityChip(val rawValue: String) {
    All("all"),
    Connected("connected"),

    /** Hidden when nothing in the catalog is curated — see [chips]. */
    Recommended("recommended");

    /** Connected includes needs-attention. */
    fun admits(entry: ConnectorCatalogEntry): Boolean = when (this) {
        All -> true
        // Needs-attention entries count as connected, so a connector with a problem still shows
        // under this chip.
        Connected -> entry.state == ConnectorState.Connected ||
            entry.state == ConnectorState.NeedsAttention
        Recommended -> entry.recommended == true
    }
}
