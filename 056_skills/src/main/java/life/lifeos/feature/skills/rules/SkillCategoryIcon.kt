/*
 * Maps a category name to an icon after trimming and lowercasing it, so " Работа " gives
 * BRIEFCASE. Null or unknown names fall back to LIGHTBULB, and two keys share BOOK.
 */
package life.lifeos.feature.skills.rules

import life.lifeos.core.designsystem.icons.IconName

object SkillCategoryIcon {
    private val categories =
        mapOf(
            "работа" to IconName.BRIEFCASE,
            "память" to IconName.BRAIN,
            "дом" to IconName.HOME,
            "здоровье" to IconName.HEART,
            "знания" to IconName.BOOK,
            "знания и учёба" to IconName.BOOK,
            "общение" to IconName.BUBBLE_ROUND,
            "финансы" to IconName.WALLET,
            "разработка" to IconName.CODE,
            "творчество" to IconName.PALETTE,
            "поиск в интернете" to IconName.GLOBE,
        )

    fun of(category: String?): IconName = categories[category?.trim()?.lowercase()] ?: IconName.LIGHTBULB
}
