/*
 * Holds one slash command's definition and derives its lowercased names and whether any argument
 * is required.
 */
package life.lifeos.feature.conversation.logic

import java.util.Locale

data class SlashCommand(
    val id: String,
    val name: String,
    val aliases: List<String>,
    val usage: String?,
    val title: String,
    val info: String,
    val confirm: Boolean,
    val parameters: List<SlashParameter>,
    val sendsDraft: Boolean = false,
) {
    /**
     * Name first, then aliases, lowercased with Locale.ROOT so the device locale cannot change
     * them.
     */
    internal val names: List<String>
        get() = listOf(name).plus(aliases).map { it.lowercase(Locale.ROOT) }

    val requiresArguments: Boolean
        get() = parameters.any { it.required }
}
