/*
 * Holds one pipeline run of a repository for JSON exchange through kotlinx.serialization, with
 * each field mapped to a fixed key by SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing commit, id, name, nativeUrl or status makes decoding fail. The other fields fall back
 * to null, and EncodeDefault still writes them as explicit nulls.
 */
@Serializable
data class RepositoryPipeline(
    @SerialName("attempt")
    @EncodeDefault
    val attempt: Long? = null,
    @SerialName("author")
    @EncodeDefault
    val author: RepositoryActor? = null,
    @SerialName("commit")
    val commit: String,
    @SerialName("conclusion")
    @EncodeDefault
    val conclusion: String? = null,
    @SerialName("createdAt")
    @EncodeDefault
    val createdAt: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("nativeUrl")
    val nativeUrl: String,
    @SerialName("ref")
    @EncodeDefault
    val ref: String? = null,
    @SerialName("status")
    val status: String,
    @SerialName("updatedAt")
    @EncodeDefault
    val updatedAt: String? = null,
)
