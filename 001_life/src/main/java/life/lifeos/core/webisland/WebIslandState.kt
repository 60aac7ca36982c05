package life.lifeos.core.webisland

import life.lifeos.core.network.TransportFailure

/**
 * The view state of the web island: the requested URL, whether a load is in flight,
 * the last load [failure], whether the load was bridged, and whether the WebView can
 * navigate Back.
 *
 * A pure value: every transition is a named internal member that returns a new copy,
 * so the state contract is testable off-device.
 */
data class WebIslandState(
    /** The URL last requested. */
    val path: String? = null,
    /** Whether a load is in flight. */
    val isLoading: Boolean = false,
    /** The last load failure, or `null`. */
    val failure: TransportFailure? = null,
    /** Whether the last accepted request was bridged. */
    val bridged: Boolean = false,
    /** Whether the WebView can navigate Back (gates the in-panel Back control). */
    val canGoBack: Boolean = false,
    /** A non-transport page fault surfaced for the error view, or `null`. */
    val problem: WebIslandProblem? = null,
    /** Whether the last requested URL was accepted onto the panel. */
    val prepared: Boolean = false,
    /**
     * Island-local window notice (for example a rejected popup), or `null`. A separate
     * channel from [problem]/[failure] so a notice never affects the load state.
     */
    val notice: WebIslandNotice? = null,
) {
    /** Whether the current load failed (drives the retryable error view). */
    val loadFailed: Boolean get() = failure != null

    /** A load was initiated: record the URL, clear any failure and problem. */
    internal fun requesting(path: String) = copy(
        path = path,
        isLoading = true,
        failure = null,
        canGoBack = false,
        problem = null,
        prepared = false,
    )

    /** The panel accepted a URL, bridged or not. */
    internal fun requested(path: String, bridged: Boolean) = copy(
        path = path,
        failure = null,
        bridged = bridged,
        problem = null,
        prepared = true,
    )

    /** A load began. */
    internal fun started() = copy(isLoading = true)

    /** A load finished. */
    internal fun finished() = copy(isLoading = false)

    /**
     * A transport failure: a cancelled load (`Cancelled`) is not an error, so it only
     * finishes loading; anything else surfaces the retryable view.
     */
    internal fun failed(reason: TransportFailure) = when (reason) {
        // A cancelled load only stops the loading flag. Any earlier failure, problem, path and
        // notice are kept, so a cancel that follows a failed load still leaves the retryable error
        // view showing.
        TransportFailure.Cancelled -> finished()
        else -> copy(isLoading = false, failure = reason, problem = null)
    }

    /** A non-transport page fault: fail with [TransportFailure.Other] and record the problem. */
    internal fun failedWith(reason: WebIslandProblem) =
        copy(isLoading = false, failure = TransportFailure.Other, problem = reason)

    /** A blocked window (e.g. popup): surface a notice WITHOUT touching the
     *  load lifecycle ([path]/[isLoading]/[failure]/[bridged]/[prepared]). */
    internal fun noticed(value: WebIslandNotice) = copy(notice = value)

    /** The observer has displayed [value]; clear it only if it is still current. */
    internal fun noticeShown(value: WebIslandNotice) = if (notice == value) copy(notice = null) else this
}
