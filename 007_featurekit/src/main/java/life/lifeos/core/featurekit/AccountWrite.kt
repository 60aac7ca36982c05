package life.lifeos.core.featurekit

import life.lifeos.core.network.ApiError

/**
 * The outcome of a mutation against the account.
 */
sealed interface AccountWrite {
    /** The mutation committed; the new state rides in [snapshot]. */
    class Written(val snapshot: AccountSnapshot) : AccountWrite

    /** The server refused the proposed change; carries the server's error. */
    class Refused(val error: ApiError) : AccountWrite

    /** The precondition no longer matches the server's state. */
    data object Conflict : AccountWrite

    /** The mutation did not commit. */
    data object Failed : AccountWrite
}
