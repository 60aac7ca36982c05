package life.lifeos.core.featurekit.screens

import java.time.Instant
import life.lifeos.core.network.ApiError

/**
 * What a screen is showing: loading, loaded, or failed.
 *
 * A loaded slot keeps its content when a later fetch fails and notes the refusal in
 * [Loaded.staleBy]. Only a slot with nothing to show becomes [Failed].
 */
sealed interface ScreenState<out Value> {

    /** Nothing to show yet. */
    data object Loading : ScreenState<Nothing>

    /**
     * Something to show. [staleBy] is why the newest fetch failed, if it did. [savedAt] is when
     * the content was saved, if it was.
     */
    data class Loaded<out Value>(
        val content: Value,
        val staleBy: ApiError? = null,
        val savedAt: Instant? = null,
    ) : ScreenState<Value>

    /** Nothing to show and the newest fetch refused. */
    data class Failed(val refusal: ApiError) : ScreenState<Nothing>

    /** The content, when there is any; a stale screen still has its content. */
    val value: Value?
        get() = (this as? Loaded)?.content

    /**
     * The refusal, only for a slot with nothing to show. A stale loaded screen gives null here,
     * and its refusal is read through refreshFailure, so checking this alone misses failed
     * refreshes.
     */
    val failure: ApiError?
        get() = (this as? Failed)?.refusal

    /** Why a loaded screen's content is stale, if it is. */
    val refreshFailure: ApiError?
        get() = (this as? Loaded)?.staleBy
}
