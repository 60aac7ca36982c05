/*
 * Holds one slash command as a serializable record that rebuilds its create request and checks
 * whether a new command repeats it.
 */
package life.lifeos.feature.conversation.composer

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.CreateNativeChatCommand

@Serializable
data class CommandJournal(
    val clientRequestId: String,
    val catalogRevision: String,
    val commandId: String,
    val arguments: Map<String, JsonElement>,
    val text: String? = null,
) {
    val request: CreateNativeChatCommand
        get() = CreateNativeChatCommand(
            arguments,
            catalogRevision,
            clientRequestId,
            commandId,
            text,
        )

    /**
     * Compares only command id and arguments, so text, catalog revision and client request id are
     * ignored.
     */
    fun isSameIntent(commandId: String, arguments: Map<String, JsonElement>): Boolean =
        this.commandId == commandId && this.arguments == arguments
}
