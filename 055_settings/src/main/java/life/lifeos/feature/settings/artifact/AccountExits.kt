package life.lifeos.feature.settings.artifact

import life.lifeos.core.navigation.Route

/**
 * The app-owned actions behind the account card — sign-out and opening another route.
 */
public interface AccountExits {
    /** Leave the session. */
    public fun signOut()

    /** Present another route. */
    public fun open(route: Route)

    /**
     * How many outbound writes may not be on the wire yet, asked before signing out. An absent
     * source answers none.
     */
    public suspend fun unsent(): Int = 0
}
