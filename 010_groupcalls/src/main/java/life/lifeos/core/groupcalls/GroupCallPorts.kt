/*
 * Bundles the calls API, a session factory, and intents, defaulting to MemoryGroupCallIntents.
 */
package life.lifeos.core.groupcalls

class GroupCallPorts(
    val api: GroupCallsApi,
    val makeSession: () -> MediaRoomSession,
    val intents: GroupCallIntents = MemoryGroupCallIntents(),
)
