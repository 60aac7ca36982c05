package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Task board access state: available | link_required | reauth_required | native_forbidden |
 * binding_mismatch. Any other raw value is kept in Unknown(raw) instead of failing the parse.
 */
@Serializable(with = TaskBoardAccessSerializer::class)
sealed interface TaskBoardAccess {
    /**
     * The wire string; of(raw) maps it back to the same variant.
     */
    val raw: String

    data object Available : TaskBoardAccess {
        override val raw = "available"
    }

    data object LinkRequired : TaskBoardAccess {
        override val raw = "link_required"
    }

    data object ReauthRequired : TaskBoardAccess {
        override val raw = "reauth_required"
    }

    data object NativeForbidden : TaskBoardAccess {
        override val raw = "native_forbidden"
    }

    data object BindingMismatch : TaskBoardAccess {
        override val raw = "binding_mismatch"
    }

    // Holds any raw value outside the known set.
    data class Unknown(override val raw: String) : TaskBoardAccess

    companion object {
        /**
         * A new variant must be listed here too, or of() will return Unknown for its raw value.
         */
        val known: List<TaskBoardAccess> = listOf(Available, LinkRequired, ReauthRequired, NativeForbidden, BindingMismatch)
        /**
         * Matching is exact and case-sensitive: "Available" becomes Unknown("Available").
         */
        fun of(raw: String): TaskBoardAccess = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
