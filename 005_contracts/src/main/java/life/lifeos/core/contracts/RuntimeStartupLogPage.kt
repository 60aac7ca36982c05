/*
 * Holds one serializable page of startup log entries and an optional next cursor.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeStartupLogPage(
    val available: Boolean,
    val entries: List<RuntimeStartupLogEntry>,
    @EncodeDefault
    val nextCursor: String? = null,
)
