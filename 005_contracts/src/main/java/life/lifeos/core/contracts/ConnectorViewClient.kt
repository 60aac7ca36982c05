/*
 * Models client values as an open set: two known singletons, plus Unknown, which keeps any other
 * raw string so it round-trips unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ConnectorViewClientSerializer::class)
sealed interface ConnectorViewClient {
    val raw: String

    data object Dynamic : ConnectorViewClient {
        override val raw = "dynamic"
    }

    data object Lifeos : ConnectorViewClient {
        override val raw = "lifeos"
    }

    data class Unknown(override val raw: String) : ConnectorViewClient

    companion object {
        /**
         * A new known case must be listed here, or of() will return Unknown for it.
         */
        val known: List<ConnectorViewClient> = listOf(Dynamic, Lifeos)

        /**
         * The match is exact: "lifeos" gives Lifeos, while "Lifeos" becomes Unknown("Lifeos").
         */
        fun of(raw: String): ConnectorViewClient =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
