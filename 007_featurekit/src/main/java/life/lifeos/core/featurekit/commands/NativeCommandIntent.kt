/*
 * Base for a native chat command: subclasses decide which results are accepted and may override
 * the event, scope and fields.
 */
package life.lifeos.core.featurekit.commands

import kotlinx.serialization.json.JsonObject

import life.lifeos.core.contracts.NativeChatCommandResult

abstract class NativeCommandIntent(
    val roomId: String,
    val commandId: String,
    val arguments: JsonObject,
) {
    open val event = "native_command"
    open val scope = "native-command.$roomId.$commandId"
    /**
     * Computed once, from the JSON text of the arguments.
     */
    val fingerprint: String = arguments.toString()
    open val fields = mapOf("command" to commandId)

    abstract fun accepts(result: NativeChatCommandResult?): Boolean
}
