/*
 * Holds a slash command, its remaining text and a confirmation flag.
 */
package life.lifeos.feature.conversation.logic

data class ResolvedSlash(
    val command: SlashCommand,
    val rest: String,
    val confirmed: Boolean,
)
