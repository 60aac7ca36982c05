package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Wire `outcome` for a [GroupDepartureReceipt]. An open enum: unrecognised values become
 * [Unknown]. Serialized as its raw string via [GroupDepartureReceiptOutcomeSerializer].
 */
@Serializable(with = GroupDepartureReceiptOutcomeSerializer::class)
public sealed interface GroupDepartureReceiptOutcome {
    public val raw: String

    public data object Transferred : GroupDepartureReceiptOutcome {
        override val raw: String = "transferred"
    }

    public data object Archived : GroupDepartureReceiptOutcome {
        override val raw: String = "archived"
    }

    /**
     * Keeps the unrecognised string, so it is written back out unchanged.
     */
    public data class Unknown(override val raw: String) : GroupDepartureReceiptOutcome

    public companion object {
        /** The known values. */
        public val known: List<GroupDepartureReceiptOutcome> = listOf(Transferred, Archived)

        /**
         * Exact, case-sensitive match against [known]; any other string becomes [Unknown] instead
         * of failing.
         */
        public fun of(raw: String): GroupDepartureReceiptOutcome =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
