package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = CancelRepositoryWebhookCommandActionSerializer::class)
sealed interface CancelRepositoryWebhookCommandAction {
    val raw: String

    data object Install : CancelRepositoryWebhookCommandAction {
        override val raw: String = "install"
        override fun toString(): String = "Install"
    }

    data object Remove : CancelRepositoryWebhookCommandAction {
        override val raw: String = "remove"
        override fun toString(): String = "Remove"
    }

    /** A value that is not one of the known actions, kept as its raw string. */
    data class Unknown(override val raw: String) : CancelRepositoryWebhookCommandAction

    // A sealed interface cannot have entries / sealedValues, so the known
    // instances are enumerated by hand.
    companion object {
        /**
         * A new action object must also be listed here, or of() maps its raw string to Unknown.
         */
        val known: List<CancelRepositoryWebhookCommandAction> = listOf(Install, Remove)
        /**
         * Match is exact and case-sensitive: "INSTALL" yields Unknown("INSTALL").
         */
        fun of(raw: String): CancelRepositoryWebhookCommandAction = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
