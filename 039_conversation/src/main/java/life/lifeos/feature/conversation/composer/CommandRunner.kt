/*
 * Sends a room's native commands under a key taken from the command and its text. It checks for an
 * earlier receipt before sending, so a repeat is never sent twice. run returns Blocked while the
 * earlier receipt is queued or running, the earlier receipt once it has ended, or else the new
 * receipt.
 */
package life.lifeos.feature.conversation.composer

import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.feature.conversation.model.CommandApi

/**
 * Runs one room's native commands. A command and its text keep one request id until their
 * receipt settles them, so a retry after a lost answer is the same request: one the server
 * already answered returns that answer, and one it still runs is blocked.
 */
internal class CommandRunner(
    private val roomId: String,
    private val services: ComposerServices,
    private val api: CommandApi,
) {
    /** The intent behind each request id still waiting for its receipt. */
    private val pending = HashMap<String, String>()

    private val scope: String get() = "command:$roomId"

    suspend fun run(input: CommandInput, revision: String): CommandRun {
        // The command id and the text are joined by a newline; id "x" with text "hi" gives
        // "x\nhi", and the same pair yields the same key until it is settled.
        val intent = "${input.command.id}\n${input.text}"
        val key = services.intents.key(scope, intent)
        // Recorded before the server is asked, so finished can settle the key whichever path
        // produced the receipt.
        pending[key] = intent
        api.receipt(roomId, key)?.let { earlier ->
            return if (earlier.status == TaskProposalStatus.Queued || earlier.status == TaskProposalStatus.Running) {
                CommandRun.Blocked
            } else {
                CommandRun.Received(earlier)
            }
        }
        val receipt = api.run(
            roomId,
            CreateNativeChatCommand(
                arguments = input.values,
                catalogRevision = revision,
                clientRequestId = key,
                commandId = input.command.id,
                text = input.text.takeIf { it.isNotBlank() },
            ),
        )
        return CommandRun.Received(receipt)
    }

    /** The receipt settled its request: a new run of the same command is a new request. */
    fun finished(receipt: NativeChatCommandReceipt) {
        // A receipt whose id is not pending changes nothing.
        pending.remove(receipt.clientRequestId)?.let { services.intents.settle(scope, it) }
    }
}
