/*
 * Serializable payload that pairs a repository resource reference with a task reference, tagged
 * with a client request id and an expected revision number.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The task field is written and read by RepositoryTaskRefSerializer, so its encoded form follows
 * that serializer.
 */
@Serializable
data class CreateRepositoryTaskLink(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedRevision")
    val expectedRevision: Long,
    @SerialName("resource")
    val resource: RepositoryResourceRef,
    @SerialName("task")
    @Serializable(with = RepositoryTaskRefSerializer::class)
    val task: RepositoryTaskRef,
)
