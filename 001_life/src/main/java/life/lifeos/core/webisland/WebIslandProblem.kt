package life.lifeos.core.webisland

/**
 * A page fault that is not a transport failure, surfaced in [WebIslandState.problem] for the
 * error view.
 */
enum class WebIslandProblem {
    /** Chromium could not be started, so no browser backs the island. */
    Unavailable,

    /** The renderer process went away under the page. */
    RendererGone,
}
