/*
 * Filters a room's materials by the selected kind and a case-insensitive name query, then groups
 * them into day-titled sections in input order. Only adjacent materials with the same title merge,
 * so same-day items separated by another day form separate sections.
 */
package life.lifeos.feature.conversation.materials

import java.time.Instant
import life.lifeos.core.contracts.RoomMaterial
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat

/** Filtered, day-grouped projection of the room's materials. */
object MaterialSections {
    fun build(
        materials: List<RoomMaterial>,
        selection: MaterialSelection,
        format: TimeFormat,
        now: Instant,
    ): List<MaterialSection> {
        // A blank or whitespace-only query becomes empty and matches every name.
        val query = selection.query.trim().lowercase()
        val visible = materials.filter { material ->
            (selection.filter == MaterialsFilter.All || MaterialsFilter.of(material) == selection.filter) &&
                (query.isEmpty() || material.name.lowercase().contains(query))
        }
        val sections = mutableListOf<MaterialSection>()
        for (material in visible) {
            // When parse returns null, the material is titled as of now.
            val day = ServerDate.parse(material.createdAt) ?: now
            val title = format.dayTitle(day, now)
            val last = sections.lastOrNull()
            if (last != null && last.title == title) {
                // The section keeps its first material's id and gains the item at the end.
                sections[sections.lastIndex] = last.copy(items = last.items + material)
            } else {
                // A new section takes the id of its first material.
                sections += MaterialSection(material.id, title, listOf(material))
            }
        }
        return sections
    }
}
