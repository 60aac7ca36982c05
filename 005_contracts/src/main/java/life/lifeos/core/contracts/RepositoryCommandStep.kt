/*
 * Describes one step of a repository command: its id, operation and state, plus an optional native
 * id and reason code.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes nativeId and reasonCode appear in the encoded output even when they are left
 * at null.
 */
@Serializable
public data class RepositoryCommandStep(
    @SerialName("id")
    val id: String,
    @SerialName("nativeId")
    @EncodeDefault
    val nativeId: String?=null,
    @SerialName("operation")
    val operation: String,
    @SerialName("reasonCode")
    @EncodeDefault
    val reasonCode: String?=null,
    @SerialName("state")
    val state: RepositoryCommandState,
)
