package life.lifeos.core.groupcalls

/** The ports a participation needs: shared ports plus one media session and its environment. */
class ParticipationPorts(
    val shared: GroupCallPorts,
    val session: MediaRoomSession,
    val environment: GroupCallEnvironment,
) {
    /**
     * Custom getter: reads shared.api on every access instead of caching it.
     */
    val api: GroupCallsApi get() = shared.api
}
