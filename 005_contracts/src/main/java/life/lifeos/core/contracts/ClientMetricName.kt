/*
 * Models client metric names as an open set: known objects with fixed raw strings, and Unknown
 * wrapping any other string so it is kept, not rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ClientMetricNameSerializer::class)
public sealed interface ClientMetricName {
    public val raw: String

    public data object MessengerClientSendAckDuration : ClientMetricName {
        override public val raw: String = "messenger.client.send.ack.duration"
    }

    public data object MessengerClientMessageVisibleDuration : ClientMetricName {
        override public val raw: String = "messenger.client.message.visible.duration"
    }

    public data class Unknown(override val raw: String) : ClientMetricName

    public companion object {
        /**
         * of searches only this list, so an object missing here decodes as Unknown.
         */
        public val known: List<ClientMetricName> = listOf(
            MessengerClientSendAckDuration,
            MessengerClientMessageVisibleDuration,
        )

        /**
         * Unmatched input, e.g. "x", yields Unknown("x").
         */
        public fun of(raw: String): ClientMetricName = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
