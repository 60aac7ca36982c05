/*
 * Result of reading the stored user: the decoded user, or why it is missing.
 */
package life.lifeos.core.session

import life.lifeos.core.contracts.AuthUser

sealed interface StoredUser {
    data class Present(val user: AuthUser) : StoredUser
    data class Missing(val reason: String) : StoredUser
}
