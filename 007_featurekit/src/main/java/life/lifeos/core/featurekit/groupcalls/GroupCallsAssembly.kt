/*
 * Builds the group call center from the client's parts and links it both ways with the 1:1 center.
 * The group center's other-call slot covers the 1:1 center and any other call kinds, and the 1:1
 * center's otherCall is set to the group center. When no media adapter is given, a session request
 * throws and a warning is logged.
 */
package life.lifeos.core.featurekit.groupcalls

import life.lifeos.core.calls.CallCenter
import life.lifeos.core.calls.CallSlot
import life.lifeos.core.groupcalls.GroupCallCenter
import life.lifeos.core.groupcalls.GroupCallEnvironment
import life.lifeos.core.groupcalls.GroupCallPorts
import life.lifeos.core.groupcalls.GroupCallSync
import life.lifeos.core.groupcalls.GroupCallsApi

/**
 * Assemble the group-call surface: the one [GroupCallCenter], whose other-call
 * slot is [CallSlot.anyOf] the 1:1 [oneToOne] center and [GroupCallsParts.otherKinds],
 * and which in turn becomes [oneToOne]'s other call. Pure wiring.
 */
fun assembleGroupCalls(
    parts: GroupCallsParts,
    oneToOne: CallCenter,
    environment: GroupCallEnvironment,
): GroupCalls {
    val api = GroupCallsApi(parts.api)
    val ports = GroupCallPorts(
        api = api,
        // No media adapter ⇒ every session demand fails loudly instead of
        // spawning a room.
        makeSession = parts.media?.rooms?.makeSession ?: {
            error("Адаптер медиасервера не подключён: групповые звонки выключены, экран не должен их предлагать")
        },
        intents = LedgerGroupCallIntents(parts.intents),
    )
    // The slot includes oneToOne, and the next line points oneToOne back at this center, so each
    // center sees the other's call.
    val center = GroupCallCenter(ports, CallSlot.anyOf(oneToOne, parts.otherKinds), environment)
    oneToOne.otherCall = center
    if (parts.media == null) {
        environment.logger.warning("group_calls_disabled", mapOf("reason" to "media_adapter_missing"))
    }
    // The sync feed is built over the same GroupCallsApi wrapper the ports use.
    return GroupCalls(center, GroupCallSync(api, parts.hub), environment, parts.media)
}
