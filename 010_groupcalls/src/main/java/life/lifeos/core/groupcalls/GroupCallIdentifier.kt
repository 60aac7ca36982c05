package life.lifeos.core.groupcalls

import java.util.UUID

// Ids are generated here in lowercase, but compared case-insensitively, since the same id may
// come back in another case.
object GroupCallIdentifier {
    fun make(): String = UUID.randomUUID().toString().lowercase()

    /**
     * An uppercased copy of a generated id still matches it.
     */
    fun same(lhs: String, rhs: String): Boolean = lhs.equals(rhs, ignoreCase = true)
}
