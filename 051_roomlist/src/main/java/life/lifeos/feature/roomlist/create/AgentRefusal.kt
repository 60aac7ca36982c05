package life.lifeos.feature.roomlist.create

import life.lifeos.core.network.ApiError

/** A persona that was refused, with the error that refused it. */
public data class AgentRefusal(
    public val name: String,
    public val error: ApiError,
) {
    /** True when the source agent is no longer available. */
    public val staleRevision: Boolean get() = error.code == "source_agent_unavailable"
}
