package life.lifeos.core.featurekit

import life.lifeos.core.network.ApiError

/** The closed state a tray badge can interpret without reading module-specific response data. */
public sealed interface MenuAttentionState {
    /** Current demand is not yet known. */
    public data object Loading : MenuAttentionState

    /** Current demand is known; zero means nothing needs attention. */
    public data class Ready(val count: Int) : MenuAttentionState

    /** The latest refresh failed with [error]. */
    public data class Failed(val error: ApiError) : MenuAttentionState
}
