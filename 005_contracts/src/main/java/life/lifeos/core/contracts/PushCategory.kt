/*
 * maps raw category keys to fixed objects, keeping any other key in Unknown so it round-trips; the
 * serializer decodes through of() and encodes raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** notification category keys. a category the client doesn't know maps to
 *  [Unknown], keeping its raw key. */
@Serializable(with = PushCategorySerializer::class)
sealed interface PushCategory {
    val raw: String

    data object Direct : PushCategory { override val raw: String = "direct" }
    data object Mentions : PushCategory { override val raw: String = "mentions" }
    data object Groups : PushCategory { override val raw: String = "groups" }
    data object Tasks : PushCategory { override val raw: String = "tasks" }
    data object Calls : PushCategory { override val raw: String = "calls" }
    data class Unknown(override val raw: String) : PushCategory

    companion object {
        /**
         * a new category object must be added here, or of() maps its key to Unknown.
         */
        val known: List<PushCategory> = listOf(Direct, Mentions, Groups, Tasks, Calls)
        /**
         * e.g. of("tasks") returns Tasks, while of("promo") returns Unknown("promo").
         */
        fun of(raw: String): PushCategory =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
