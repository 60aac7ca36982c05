package life.lifeos.core.featurekit.telegramgroups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.contracts.TelegramGroupBindingState
import life.lifeos.core.designsystem.text
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.roomAgents

/**
 * Remember-composable: resolves the display names for a binding's agent.
 *
 * Bindings expose only the agent id (no agent name), so the name is taken from the room's readable
 * agents roster (`roomAgents`, by agent id), and only for active bindings. A null agent id shows the
 * main agent (the default). Name resolution is best-effort: a failed read is logged and leaves the
 * name unresolved, without blocking the row.
 */
@Composable
fun rememberBindingNames(binding: TelegramGroupBinding?, parts: TelegramGroupParts): BindingNames {
    val defaultAgent = text(StringKeys.agentsChoicesMain)
    // Keyed on room and agent id, so a different binding starts from a null name until the read
    // completes.
    var agentName by remember(binding?.roomId, binding?.agentId) { mutableStateOf<String?>(null) }
    val logger = parts.logger
    val roomId = binding?.roomId
    // Non-active bindings get a null id here, which skips the roster read.
    val agentId = binding?.agentId?.takeIf { binding.state == TelegramGroupBindingState.Active }
    // Resolve a name from the room's readable-agent roster; a failed read is logged.
    LaunchedEffect(roomId, agentId) {
        if (roomId == null || agentId == null) return@LaunchedEffect
        try {
            agentName = parts.messenger.roomAgents(roomId).agents.firstOrNull { it.id == agentId }?.name
        } catch (error: ApiError) {
            // Cancellation is rethrown so that leaving composition stops the read without logging
            // it.
            if (error.isCancellation) throw error
            logger.warning(
                "telegram_group_agent_name_failed",
                mapOf("room" to roomId, "reason" to error.logReason),
            )
        }
    }
    // A null agent id shows the main agent, but a name that is unresolved, absent from the roster
    // or on an inactive binding stays null.
    return binding?.let { b ->
        BindingNames(agent = if (b.agentId == null) defaultAgent else agentName)
    } ?: BindingNames.Unknown
}
