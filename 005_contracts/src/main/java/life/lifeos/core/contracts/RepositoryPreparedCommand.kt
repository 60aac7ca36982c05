package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Prepared repository command: the optional command intent together with its receipt.
 */
@Serializable
public data class RepositoryPreparedCommand(
    @SerialName("intent")
    @EncodeDefault
    public val intent: ExecuteRepositoryCommand? = null,
    @SerialName("receipt")
    public val receipt: RepositoryCommandReceipt,
)
