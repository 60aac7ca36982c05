/*
 * A chosen menu row either runs a resolved command or supplies completion text.
 */
package life.lifeos.feature.conversation.logic

sealed interface SlashMenuChoice {
    data class Run(val resolved: ResolvedSlash) : SlashMenuChoice
    data class Complete(val text: String) : SlashMenuChoice
}
