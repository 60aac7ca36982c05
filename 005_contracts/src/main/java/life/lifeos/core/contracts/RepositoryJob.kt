/*
 * Serializable record of one job: id, name, link and status, plus optional stage, timing and
 * conclusion.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes unset optional fields as null instead of omitting them as defaults.
 */
@Serializable
data class RepositoryJob(
    @EncodeDefault val conclusion: String? = null,
    @EncodeDefault val finishedAt: String? = null,
    val id: String,
    val name: String,
    val nativeUrl: String,
    @EncodeDefault val stage: String? = null,
    @EncodeDefault val startedAt: String? = null,
    val status: String,
)
