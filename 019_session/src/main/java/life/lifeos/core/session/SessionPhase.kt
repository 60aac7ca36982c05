/*
 * Models the signed-out, restoring and signed-in phases, and only SignedIn carries a non-null
 * user.
 */
package life.lifeos.core.session

import life.lifeos.core.contracts.AuthUser

sealed interface SessionPhase {
    val user: AuthUser? get() = null

    data object SignedOut : SessionPhase

    data object Restoring : SessionPhase

    data class SignedIn(override val user: AuthUser) : SessionPhase
}
