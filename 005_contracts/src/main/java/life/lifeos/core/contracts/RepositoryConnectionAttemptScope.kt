package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Минимальный неизменяемый scope намерения подключения.
 *
 * Scope отвечает на вопрос "куда и ради чего пытаемся подключаться".
 */
@Serializable
data class RepositoryConnectionAttemptScope(
    val basePath: String,
    val clientId: String? = null,
    val expectedGeneration: Long? = null,
    @EncodeDefault
    val organizationId: String? = null,
    val origin: String,
    @Serializable(with = RepositoryProviderSerializer::class)
    val provider: RepositoryProvider,
    @Serializable(with = RepositoryPurposeSerializer::class)
    val purpose: RepositoryPurpose,
    val readerAppId: String? = null,
    val usage: String? = null,
)
