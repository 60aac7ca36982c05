package life.lifeos.feature.conversation.logic

/**
 * One declared argument of a slash command.
 *
 * Only the leading, space-separated text is parsed this way. A last parameter that is not an integer
 * takes everything left over, spaces included.
 */
data class SlashParameter(
    /** Name the parsed value is published under. */
    val name: String,
    /** Human label, spliced into prompts under the "label" placeholder. */
    val label: String,
    val isInteger: Boolean,
    val required: Boolean,
    val limits: SlashLimits = SlashLimits(),
)
