package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * An unrecognised raw value decodes to Unknown instead of failing, and encodes back to the same
 * string.
 */
@Serializable(with = HandoutStateSerializer::class)
public sealed interface HandoutState {
    public val raw: kotlin.String

    public data object Active : HandoutState { override val raw: kotlin.String = "active" }

    public data object Revealed : HandoutState { override val raw: kotlin.String = "revealed" }

    public data object Expired : HandoutState { override val raw: kotlin.String = "expired" }

    public data object Revoked : HandoutState { override val raw: kotlin.String = "revoked" }

    /** Carries a raw value that matches none of the known states. */
    public data class Unknown(override val raw: kotlin.String) : HandoutState

    /**
     * A new state must be added to known, or of will decode its raw value as Unknown.
     */
    public companion object {
        /** The states with a fixed raw value. */
        public val known: kotlin.collections.List<HandoutState> = kotlin.collections.listOf(
            Active, Revealed, Expired, Revoked,
        )

        /** Maps a raw value to its known state, or wraps it in [Unknown]. */
        public fun of(raw: kotlin.String): HandoutState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
