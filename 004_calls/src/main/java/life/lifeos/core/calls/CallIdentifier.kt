package life.lifeos.core.calls

import java.util.Locale
import java.util.UUID

/** Shared call identifier helpers. */
object CallIdentifier {
    /** A fresh lowercase call id. */
    fun make(): String = UUID.randomUUID().toString().lowercase(Locale.ROOT)

    /** Identifier comparison that ignores case. */
    fun same(
        lhs: String,
        rhs: String,
    ): Boolean = lhs.lowercase(Locale.ROOT) == rhs.lowercase(Locale.ROOT)
}
