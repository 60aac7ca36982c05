/*
 * Models one repository commit for kotlinx.serialization, with JSON keys that match the property
 * names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing author or createdAt decodes as null, and EncodeDefault still writes them out as null;
 * the other four keys are required.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class RepositoryCommit(
    @SerialName("author")
    @EncodeDefault
    val author: RepositoryActor? = null,
    @SerialName("createdAt")
    @EncodeDefault
    val createdAt: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("message")
    val message: String,
    @SerialName("nativeUrl")
    val nativeUrl: String,
    @SerialName("title")
    val title: String,
)
