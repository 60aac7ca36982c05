/*
 * Models a connector outcome as an open set of values. Five known singletons each carry a fixed
 * raw string, and any other string is kept as Unknown, so a value that is not recognized still
 * keeps its text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ConnectorResultSerializer::class)
public sealed interface ConnectorResult {
    public val raw: String
    public data object Connected : ConnectorResult { override val raw: String = "connected" }
    public data object Failed : ConnectorResult { override val raw: String = "failed" }
    public data object Denied : ConnectorResult { override val raw: String = "denied" }
    public data object Expired : ConnectorResult { override val raw: String = "expired" }
    public data object Uncertain : ConnectorResult { override val raw: String = "uncertain" }

    // Keeps a raw value that matches none of the known results.
    public data class Unknown(override val raw: String) : ConnectorResult

    public companion object {
        public val known: List<ConnectorResult> = listOf(Connected, Failed, Denied, Expired, Uncertain)
        /**
         * Matching is exact and case-sensitive: of("denied") gives Denied, while of("Denied")
         * gives Unknown("Denied").
         */
        public fun of(raw: String): ConnectorResult = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
