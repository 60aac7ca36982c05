/*
 * Validates agent renames by trimmed UTF-16 length and clamps names to the same limit.
 */
package life.lifeos.feature.agents.rules

import life.lifeos.core.format.Utf16Limit

object AgentNameRule {
    const val limit = 120

    fun normalized(name: String): String = name.trim()

    fun canRename(
        name: String,
        current: String,
    ): Boolean = normalized(name).let { next -> next.isNotEmpty() && Utf16Limit.fits(next, limit) && next != current }

    fun clamp(name: String): String = Utf16Limit.clamp(name, limit)
}
