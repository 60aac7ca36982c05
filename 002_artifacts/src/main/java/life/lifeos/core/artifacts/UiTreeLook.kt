package life.lifeos.core.artifacts

/**
 * Presentation facts attached to one tree, plus the session link.
 */
class UiTreeLook(
    /** The revision this tree renders, or `null` for a fresh/seeded snapshot. */
    val revision: Long? = null,
    /** A live session to offer revert against, or `null` for an immutable artifact. */
    val live: UiLiveSession? = null,
    val applied: Boolean = false,
    val appears: Boolean = false,
)
