package life.lifeos.feature.conversation.composer

import kotlinx.serialization.json.JsonElement
import life.lifeos.feature.conversation.logic.SlashCommand

/**
 * Parsed slash input: the chosen command, its argument values and the text typed.
 */
class CommandInput(
    val command: SlashCommand,
    val values: Map<String, JsonElement>,
    val text: String,
)
