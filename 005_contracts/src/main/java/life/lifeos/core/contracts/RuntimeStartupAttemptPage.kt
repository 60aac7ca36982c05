/*
 * Serializable page of startup attempts with an availability flag; nextCursor is written out even
 * when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeStartupAttemptPage(
    val attempts: List<RuntimeStartupAttempt>,
    val available: Boolean,
    @EncodeDefault
    val nextCursor: String? = null,
)
