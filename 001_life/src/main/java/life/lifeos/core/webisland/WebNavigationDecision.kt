package life.lifeos.core.webisland

/**
 * What the island should do with a navigation target.
 *
 * A closed, three-way result so the caller's whole behaviour is one exhaustive `when` the compiler
 * checks.
 */
enum class WebNavigationDecision {
    /** The grader origin, or `about:blank`: load inside the panel. */
    AllowInside,

    /** An `https`, `http`, `mailto` or `tel` link off the grader origin: open outside
     *  the island. */
    OpenExternally,

    /** Rejected outright: `file:`, `javascript:`, malformed input, or anything else the
     *  island has no business opening. */
    Block,
}
