package life.lifeos.core.sync

/**
 * The draft limits and text rules for a room's title, description and people.
 */
object RoomDraftRules {
    /**
     * Counted in code points by clipped, so an emoji takes one place, not two.
     */
    const val titleLimit = 120
    const val descriptionLimit = 500

    /** Most people a group may hold; more is [PeopleProblem.TooMany]. */
    const val groupPeopleLimit = 49

    private val whitespace = Regex("\\s+")

    /** Suggested title from the first word of the viewer's and the chosen members'
     *  names, "Петя, Маша и Вася". Empty when no one is chosen. In English a comma
     *  goes before the conjunction once there are three or more ("Anya, Jacob, and Emma"). */
    fun suggestedGroupTitle(ownName: String?, names: List<String>, language: String): String {
        // Checked before the viewer's own name is added, so the viewer alone gets no title.
        if (names.isEmpty()) return ""
        // A null or blank name gives an empty first word and is dropped, leaving no stray comma.
        val words = listOf(ownName.orEmpty()).plus(names).mapNotNull { name ->
            name.trim().split(whitespace).first().ifEmpty { null }
        }
        // Only the exact code "en" gets the English conjunction and comma.
        return clipped(listed(words, language == "en"), titleLimit)
    }

    private fun listed(words: List<String>, english: Boolean): String {
        val and = if (english) "and" else "и"
        if (words.size <= 2) return words.joinToString(" $and ")
        val comma = if (english) "," else ""
        return words.dropLast(1).joinToString(", ") + comma + " $and " + words.last()
    }

    enum class PeopleProblem { TooMany, Missing }

    /** More than [groupPeopleLimit] people is too many; no people and no agents
     *  at all is missing. */
    fun groupPeopleProblem(people: Int, agents: Int): PeopleProblem? = when {
        // Checked first, so 50 people is TooMany even with no agents. Agents alone avoid Missing.
        people > groupPeopleLimit -> PeopleProblem.TooMany
        people + agents == 0 -> PeopleProblem.Missing
        else -> null
    }

    /** Clip by Unicode code points, not UTF-16 units, so a surrogate pair such as
     *  an emoji is not split in two. */
    fun clipped(text: String, limit: Int): String =
        if (text.codePointCount(0, text.length) > limit) {
            // With limit 2, "a😀b" keeps "a😀", which is three UTF-16 units.
            text.substring(0, text.offsetByCodePoints(0, limit))
        } else text

    /** The trimmed text, or null when nothing but whitespace was given. */
    fun optional(text: String): String? = text.trim().ifEmpty { null }
}
