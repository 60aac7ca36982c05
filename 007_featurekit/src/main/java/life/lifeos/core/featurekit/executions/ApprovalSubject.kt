package life.lifeos.core.featurekit.executions

import life.lifeos.core.contracts.ExecutionInputKind
import life.lifeos.core.contracts.RoomExecutionInputRequest

/**
 * Derives what a pending request approves.
 *
 * - [command] != null: a command approval.
 * - otherwise [pluginTool] != null: a plugin-tool approval (`<tool>`).
 * - either one allows an "Always …" choice; a request with neither allows none.
 */
object ApprovalSubject {

    fun command(request: RoomExecutionInputRequest): String? {
        val value = request.command ?: return null
        // Screen requests never yield a command, even with the field set.
        if (value.isEmpty() || request.kind == ExecutionInputKind.Screen) return null
        // A plugin approval rule carried on the command field is not a command.
        if (pluginRule.matches(value)) return null
        return value
    }

    fun pluginTool(request: RoomExecutionInputRequest): String? {
        // A usable command takes precedence, so one request never reports both.
        if (request.kind != ExecutionInputKind.Approval || command(request) != null) return null
        request.pluginTool?.takeIf { it.isNotEmpty() }?.let { return it }
        // Fallback: "<fs_read> (plugin approval rule)" yields "fs_read"; any other text yields
        // null.
        return pluginRule.matchEntire(request.command ?: "")?.groupValues?.get(1)
    }

    fun allowsAlways(request: RoomExecutionInputRequest): Boolean =
        command(request) != null || pluginTool(request) != null

    private val pluginRule = Regex("""^<([a-zA-Z0-9_]+)> \(plugin approval rule\)$""")
}
