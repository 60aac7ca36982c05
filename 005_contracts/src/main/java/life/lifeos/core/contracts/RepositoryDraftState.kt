/*
 * Serializable optional repository draft with its revision; @EncodeDefault writes draft even when
 * it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryDraftState(
    @EncodeDefault
    val draft: RepositoryDraft? = null,
    val revision: Long,
)
