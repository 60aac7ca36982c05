package life.lifeos.core.artifacts

import java.io.IOException

/**
 * The failures [rememberSystemLinks] turns into a toast instead of rethrowing. A coroutine's
 * [kotlinx.coroutines.CancellationException] is not among them.
 */
internal object UiSystemRefusal {
    /**
     * CancellationException extends IllegalStateException, so it reaches else and is rethrown like
     * every unlisted failure.
     */
    fun handled(failure: Exception): Boolean =
        when (failure) {
            is IllegalArgumentException -> true
            is IOException -> true
            is UnsupportedOperationException -> true
            is SecurityException -> true
            else -> false
        }
}
