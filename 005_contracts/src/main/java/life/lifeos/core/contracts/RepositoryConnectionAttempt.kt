/*
 * Holds one serializable repository connection attempt; only id and state have no default and must
 * be supplied.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault asks the encoder to write account and reasonCode even at their null defaults, and
 * state is encoded by its own serializer.
 */
@Serializable
data class RepositoryConnectionAttempt(
    @EncodeDefault val account: RepositoryAccount? = null,
    val id: String,
    val readerAuthorization: RepositoryReaderAuthorization? = null,
    @EncodeDefault val reasonCode: String? = null,
    val scope: RepositoryConnectionAttemptScope? = null,
    @Serializable(with = RepositoryConnectionAttemptStateSerializer::class) val state: RepositoryConnectionAttemptState
)
