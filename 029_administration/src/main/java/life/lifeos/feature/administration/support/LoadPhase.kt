package life.lifeos.feature.administration.support

import life.lifeos.core.network.ApiError

/**
 * Where a screen's data fetch stands. Loading is expressed as an explicit [Loading] value.
 */
public sealed interface LoadPhase<out Value> {
    /** Data is in flight. */
    public data object Loading : LoadPhase<Nothing>

    /** The fetch resolved to [value]. */
    public data class Loaded<out Value>(
        val value: Value,
    ) : LoadPhase<Value>

    /** The fetch was refused, carrying the typed [failure]. */
    public data class Failed(
        val failure: ApiError,
    ) : LoadPhase<Nothing>
}

/** The loaded value, or null while loading or failed. */
public val <Value> LoadPhase<Value>.value: Value?
    get() = (this as? LoadPhase.Loaded<Value>)?.value

/** True while the fetch is in flight. */
public val LoadPhase<*>.isLoading: Boolean get() = this is LoadPhase.Loading

/** Maps a settled [Attempt] onto a [LoadPhase]. */
internal fun <Value> Attempt<Value>.phase(): LoadPhase<Value> = when (this) {
    is Attempt.Done -> LoadPhase.Loaded(value)
    is Attempt.Refused -> LoadPhase.Failed(failure)
}
