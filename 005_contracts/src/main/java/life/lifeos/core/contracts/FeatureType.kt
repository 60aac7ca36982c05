package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The kind of capability a feature-inventory entry represents.
 *
 * Open enum: values not in [known] decode to [Unknown] instead of failing.
 */
@Serializable(with = FeatureTypeSerializer::class)
public sealed interface FeatureType {
    /**
     * For Unknown this is the input string unchanged.
     */
    public val raw: String

    /** A hard stop / kill-switch that gates behavior. */
    public data object KillSwitch : FeatureType { override val raw: String = "kill-switch" }

    /** Staged rollout / gradual enablement. */
    public data object Rollout : FeatureType { override val raw: String = "rollout" }

    /** A configurable setting. */
    public data object Setting : FeatureType { override val raw: String = "setting" }

    /** An experiment. */
    public data object Experiment : FeatureType { override val raw: String = "experiment" }

    /** A value this client version does not recognize. */
    public data class Unknown(override val raw: String) : FeatureType

    public companion object {
        /**
         * A new type left out of this list decodes to Unknown. Raws must be distinct because the
         * first match wins.
         */
        public val known: List<FeatureType> = listOf(KillSwitch, Rollout, Setting, Experiment)
        /**
         * The match is exact and case-sensitive, so "Kill-Switch" or "killswitch" yield Unknown,
         * not KillSwitch.
         */
        public fun of(raw: String): FeatureType =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
