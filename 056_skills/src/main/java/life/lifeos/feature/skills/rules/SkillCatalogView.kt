/*
 * Pure helpers that shape a skill catalog for the screen: search and tab filtering, per-tab
 * counts, category grouping, and merging a toggle result back into the catalog. filter runs
 * matches on every tab, so the search narrows each tab.
 */
package life.lifeos.feature.skills.rules

import java.text.Collator
import java.util.Locale

import life.lifeos.core.contracts.NativeChatCommandResultSkillsToggle
import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillItem

object SkillCatalogView {
    private const val SHORT_REVISION = 8

    /**
     * A blank query matches every skill; otherwise the trimmed text must appear case-insensitively
     * in the name or description, so " ma " finds "Email".
     */
    fun matches(skill: NativeSkillItem, query: String): Boolean {
        val needle = query.trim()
        return needle.isEmpty() ||
            skill.name.contains(needle, ignoreCase = true) ||
            skill.description.contains(needle, ignoreCase = true)
    }

    fun filter(items: List<NativeSkillItem>, tab: SkillTab, query: String): List<NativeSkillItem> =
        items.filter { skill ->
            when (tab) {
                SkillTab.Enabled -> skill.enabled && matches(skill, query)
                SkillTab.Disabled -> !skill.enabled && matches(skill, query)
                SkillTab.All -> matches(skill, query)
            }
        }

    /**
     * Disabled is total minus enabled, so 5 items with 2 enabled give 5, 2 and 3.
     */
    fun tabCounts(items: List<NativeSkillItem>): List<SkillTabCount> {
        val enabled = items.count { it.enabled }
        return listOf(
            SkillTabCount(SkillTab.All, items.size),
            SkillTabCount(SkillTab.Enabled, enabled),
            SkillTabCount(SkillTab.Disabled, items.size - enabled),
        )
    }

    fun groups(items: List<NativeSkillItem>): List<SkillGroup> {
        // The Russian-locale collator orders Cyrillic category names alphabetically; each group
        // keeps the input order of its skills.
        val collator = Collator.getInstance(Locale.forLanguageTag("ru"))
        val categories =
            items
                .mapNotNull(NativeSkillItem::category)
                .distinct()
                .sortedWith(collator)
        val grouped =
            categories.map { category ->
                SkillGroup(category, items.filter { it.category == category })
            }
        val loose = items.filter { it.category == null }
        // Skills with no category form one trailing group, added only when there are any.
        return if (loose.isEmpty()) grouped else grouped + SkillGroup(null, loose)
    }

    /**
     * Only the item whose id equals result.skillId takes the new flag; if none matches, the items
     * are unchanged but both revisions are still replaced.
     */
    fun applying(
        catalog: NativeSkillCatalog,
        result: NativeChatCommandResultSkillsToggle,
    ): NativeSkillCatalog =
        catalog.copy(
            items =
                catalog.items.map { item ->
                    if (item.id == result.skillId) {
                        item.copy(enabled = result.enabled)
                    } else {
                        item
                    }
                },
            mutationRevision = result.mutationRevision,
            revision = result.catalogRevision,
        )

    /**
     * Shorter revisions come back whole.
     */
    fun shortRevision(revision: String): String = revision.take(SHORT_REVISION)
}
