package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A recorded departure outcome for a group room, identified by [roomId].
 */
@Serializable
public data class GroupDepartureReceipt(
    /** What happened to the group: transferred or archived. */
    public val outcome: GroupDepartureReceiptOutcome,
    /** Room the outcome was recorded for. */
    public val roomId: String,
)
