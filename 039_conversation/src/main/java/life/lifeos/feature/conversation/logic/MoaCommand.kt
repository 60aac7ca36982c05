/*
 * Builds the moa slash command's grammar entry, resolving its usage, title, info and parameter
 * label through the given Localizer on every call.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * The `/moa` command: a stable id, a catalog name, no aliases, usage and descriptor text,
 * and a single required question argument.
 */
object MoaCommand {
    /**
     * ID is public and usable without building the command, while NAME is private and reaches
     * callers only through of.
     */
    const val ID = "moa.ask"
    private const val NAME = "moa"

    /** The command as grammar data. */
    fun of(localizer: Localizer): SlashCommand = SlashCommand(
        id = ID,
        name = NAME,
        aliases = emptyList(),
        usage = localizer.text(StringKeys.conversationHermesCommandMoaUsage),
        title = localizer.text(StringKeys.conversationHermesCommandMoa),
        info = localizer.text(StringKeys.conversationHermesCommandMoaInfo),
        confirm = false,
        parameters = listOf(
            SlashParameter(
                "question",
                localizer.text(StringKeys.conversationHermesCommandParameterQuestion),
                false,
                true,
            ),
        ),
    )
}
