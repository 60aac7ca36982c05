/*
 * Serializes TelegramAgentAction as its raw string and decodes it through TelegramAgentAction.of.
 */
package life.lifeos.core.contracts

object TelegramAgentActionSerializer :
    OpenEnumSerializer<TelegramAgentAction>(
        serialName = "TelegramAgentAction",
        decode = TelegramAgentAction::of,
        rawOf = { it.raw },
    )
