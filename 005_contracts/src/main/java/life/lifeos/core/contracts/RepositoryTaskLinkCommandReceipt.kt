/*
 * Receipt record for a task link command, serialized with kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes state always appear in output, even when it holds the default.
 */
@Serializable
public data class RepositoryTaskLinkCommandReceipt(
    val action: RepositoryTaskLinkCommandReceiptAction,
    val bindingId: String,
    val id: String,
    val linkId: String,
    val revision: Long,
    @EncodeDefault
    val state: String = "applied",
)
