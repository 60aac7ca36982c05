package life.lifeos.feature.capabilities.rules

import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorCategory

/** The chips actually worth showing: recommended is dropped when nothing is curated. */
fun List<ConnectorCatalogEntry>.chips(): List<CapabilityChip> =
    CapabilityChip.entries.filter { chip ->
        chip != CapabilityChip.Recommended || any { chip.admits(it) }
    }

/**
 * Search matches display names, not service ids.
 */
fun List<ConnectorCatalogEntry>.visible(
    chip: CapabilityChip,
    query: String,
    nameOf: (String) -> String,
): List<ConnectorCatalogEntry> {
    // Both sides are trimmed and lowercased, so "  Cal " matches "Calendar"; a blank query matches
    // every entry the chip admits.
    val term = query.trim().lowercase()
    return filter { entry ->
        chip.admits(entry) &&
            (term.isEmpty() || nameOf(entry.serviceId).lowercase().contains(term))
    }
}

/**
 * Grouped in the order fixed by [ConnectorCategory.known], then `Other` for anything
 * unrecognized, so a renderer never has to decide its own order.
 */
fun List<ConnectorCatalogEntry>.grouped(nameOf: (String) -> String): List<CapabilityGroup> {
    val byCategory = groupBy { entry ->
        // Unknown categories fall under `Other`.
        ConnectorCategory.known.firstOrNull { it == entry.category } ?: OTHER
    }
    val order = ConnectorCategory.known + OTHER
    // Categories with no entries yield no group, and entries within a group sort by lowercased
    // display name.
    return order.mapNotNull { category ->
        byCategory[category]?.let { entries ->
            CapabilityGroup(
                category = category,
                entries = entries.sortedBy { nameOf(it.serviceId).lowercase() },
            )
        }
    }
}

private val OTHER = ConnectorCategory.Unknown("other")
