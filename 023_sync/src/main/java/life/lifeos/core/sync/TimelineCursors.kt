/*
 * Holds a timeline's two string positions, saved and loaded through kotlinx.serialization.
 */
package life.lifeos.core.sync

import kotlinx.serialization.Serializable

/**
 * afterSequence is compared with SequenceOrder.less to pick messages newer than a snapshot.
 */
@Serializable
data class TimelineCursors(val afterSequence: String, val afterReaction: String)
