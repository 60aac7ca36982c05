package life.lifeos.feature.conversation.logic

/** The draft text that completes the command name, with a trailing space if it takes parameters. */
fun SlashParsing.completion(command: SlashCommand): String =
    "/" + command.name + if (command.parameters.isEmpty()) "" else " "

/** The slash text of a resolved invocation. */
fun SlashParsing.text(resolved: ResolvedSlash): String =
    "/" + resolved.command.name + if (resolved.rest.isEmpty()) "" else " " + resolved.rest

/** What choosing a menu row means: run it, or complete an argument-taking command. */
fun SlashParsing.choose(command: SlashCommand, draft: String): SlashMenuChoice {
    // A draft that already resolves against this command alone runs with whatever arguments it
    // holds.
    resolve(draft, listOf(command))?.let { return SlashMenuChoice.Run(it) }
    return if (command.requiresArguments) {
        // Completion ends with a space here, so typing continues at the first argument.
        SlashMenuChoice.Complete(completion(command))
    } else {
        // Only optional parameters, or none: run with empty arguments instead of completing.
        SlashMenuChoice.Run(ResolvedSlash(command, "", false))
    }
}

/** Empty arguments of a command that requires them complete the command;
 * anything else keeps the draft. */
fun SlashParsing.outcomeOfInvalidArguments(resolved: ResolvedSlash): SlashOutcome =
    if (resolved.rest.isEmpty() && resolved.command.requiresArguments) {
        SlashOutcome.Completing(completion(resolved.command))
    } else {
        SlashOutcome.Kept
    }
