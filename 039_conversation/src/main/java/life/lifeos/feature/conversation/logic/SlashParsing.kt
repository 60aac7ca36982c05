package life.lifeos.feature.conversation.logic

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Maps the composer's draft to the command it names, and that command's leading words to its typed
 * parameters.
 */
object SlashParsing {

    /** Words that skip a confirmed command's confirmation. */
    private val skipConfirmation: Set<String> = setOf("-y", "--yes", "now")

    private val whitespace: Regex = Regex("\\s+")

    /**
     * The draft's command, or null when it names none. A bare "/" matches nothing. The longest recognised
     * name wins and anything after it is the command's argument list.
     */
    fun resolve(draft: String, commands: List<SlashCommand>): ResolvedSlash? {
        if (!draft.startsWith("/")) return null
        val body = draft.drop(1).trim()
        if (body.isEmpty()) return null

        val query = body.lowercase()
        // Full names are tried before partial ones. A partial match applies only to a single typed
        // word, so "/rem" can resolve to a command named "remind" with an empty rest.
        val hit = exact(query, commands) ?: prefix(query, commands) ?: return null
        val rest = body.drop(hit.length).trim()

        val command = hit.command
        if (!command.confirm) return ResolvedSlash(command, rest, false)
        // A confirmed command's flag-words vanish from the rest — what is left is the real argument list.
        val words = words(rest)
        val kept = words.filter { it.lowercase() !in skipConfirmation }
        // Words are rejoined with single spaces, so "now  a   b" becomes "a b" with the third
        // argument true.
        return ResolvedSlash(command, kept.joinToString(" "), kept.size != words.size)
    }

    /**
     * The commands to offer beneath the composer for a draft still being typed as a command name:
     * prefix matches first, then any whose title merely contains the query.
     */
    fun matching(draft: String, commands: List<SlashCommand>): List<SlashCommand> {
        if (!draft.startsWith("/")) return emptyList()
        // A space right after the slash is not a command name.
        val body = draft.drop(1)
        if (body.startsWith(" ")) return emptyList()

        val query = body.lowercase()
        val starts = commands.filter { command -> command.names.any { it.startsWith(query) } }
        // After a space the query can only be a multi-word name, so title matches are no longer
        // offered.
        if (" " in query) return starts

        val contained = commands.filter { it !in starts && it.title.lowercase().contains(query) }
        return starts + contained
    }

    /**
     * Parses [rest] — the words after the command — into [command]'s declared parameters. Parameters are
     * consumed left to right; the last one takes everything that is left over only when it is a label
     * ([SlashParameter.isInteger] false): prose may contain spaces, a number does not. Any text left
     * unconsumed is refused.
     */
    internal fun arguments(
        command: SlashCommand,
        rest: String,
        localizer: Localizer,
    ): SlashArguments {
        var remaining = rest.trim()
        val values = LinkedHashMap<String, JsonElement>()

        command.parameters.forEachIndexed { index, parameter ->
            val last = index == command.parameters.lastIndex

            val raw =
                if (last && !parameter.isInteger) { // a label takes the rest of the line, spaces and all
                    remaining.also { remaining = "" }
                } else {
                    words(remaining).firstOrNull().orEmpty().also {
                        // The word opens the trimmed text, so dropping its length removes exactly
                        // that word.
                        remaining = remaining.drop(it.length).trim()
                    }
                }

            if (raw.isEmpty()) {
                // An absent optional parameter publishes no key. Once the text is used up, every
                // later parameter also sees an empty word.
                if (!parameter.required) return@forEachIndexed
                return refused(
                    localizer.text(
                        StringKeys.chatSlashArgumentsEnter,
                        mapOf("label" to parameter.label),
                    ),
                )
            }

            values[parameter.name] =
                parsed(raw, parameter)
                    ?: return refused(
                        localizer.text(
                            StringKeys.chatSlashArgumentsCheck,
                            mapOf("label" to parameter.label),
                        ),
                    )
        }

        // Reached when words follow an integer last parameter, or when a command that declares no
        // parameters is given any.
        if (remaining.isNotEmpty()) {
            return refused(localizer.text(StringKeys.chatSlashArgumentsExtra))
        }
        return SlashArguments.Parsed(values)
    }

    /**
     * The word [raw] as a JSON value for its parameter, or null when it is out of the declared bounds,
     * or is not an integer where one is demanded. A label answers to its length; a number to its size.
     */
    private fun parsed(
        raw: String,
        parameter: SlashParameter,
    ): JsonElement? {
        val limits = parameter.limits

        if (!parameter.isInteger) {
            limits.minLength?.let { if (raw.length < it) return null }
            limits.maxLength?.let { if (raw.length > it) return null }
            return JsonPrimitive(raw)
        }

        // Bounds are inclusive, and a leading sign is accepted, so "-3" is read as a negative
        // number.
        val value = raw.toLongOrNull() ?: return null
        limits.minimum?.let { if (value < it) return null }
        limits.maximum?.let { if (value > it) return null }
        return JsonPrimitive(value)
    }

    /** The longest command name that equals the query or opens it followed by a space. */
    private fun exact(
        query: String,
        commands: List<SlashCommand>,
    ): Hit? {
        var best: Hit? = null
        for (command in commands) {
            for (name in command.names) {
                // Ties keep the first command listed. With names "set" and "set goal", "set goal
                // run" picks "set goal" and leaves "run". "setx" matches neither, since a name
                // must end the query or be followed by a space.
                if ((query == name || query.startsWith("$name ")) && name.length > (best?.length ?: -1)) {
                    best = Hit(command, name.length)
                }
            }
        }
        return best
    }

    private fun prefix(
        query: String,
        commands: List<SlashCommand>,
    ): Hit? {
        if (" " in query) return null
        val command = commands.firstOrNull { c -> c.names.any { it.startsWith(query) } } ?: return null
        // The hit covers the whole query, so the rest is always empty.
        return Hit(command, query.length)
    }

    /** A command and how many leading characters of the draft's body are its name. */
    private data class Hit(val command: SlashCommand, val length: Int)

    /** A local refusal carrying [text]. */
    private fun refused(text: String): SlashArguments.Refused = SlashArguments.Refused(SlashArgumentError(text))

    /** Whitespace-separated words with empty entries dropped. */
    private fun words(text: String): List<String> = whitespace.split(text).filter { it.isNotEmpty() }
}
