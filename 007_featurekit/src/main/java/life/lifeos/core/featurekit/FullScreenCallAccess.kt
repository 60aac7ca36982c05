package life.lifeos.core.featurekit

/** Full-screen incoming-call capability. */
public interface FullScreenCallAccess {
    /** Synchronous query of the OS full-screen-incoming-call affordance. */
    public fun allowed(): Boolean

    /** Opens the matching OS setting. */
    public fun openSettings(): Boolean
}
