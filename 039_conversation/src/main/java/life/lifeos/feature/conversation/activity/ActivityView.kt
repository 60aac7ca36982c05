package life.lifeos.feature.conversation.activity

import life.lifeos.core.network.ApiError

/**
 * Presentation state of the activity canvas.
 */
public sealed interface ActivityView {
    /** Opening, no data yet. */
    public data object Loading : ActivityView

    /** Loaded; no placeholder is shown. */
    public data object Ready : ActivityView

    /** Loading failed with [error]. */
    public data class Failed(val error: ApiError) : ActivityView

    /** The room is unknown (`unknown_room`). */
    public data object Lost : ActivityView
}
