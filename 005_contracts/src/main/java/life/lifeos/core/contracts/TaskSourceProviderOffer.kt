/*
 * Serializable record pairing a task source provider id with its sign-in methods and state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id is encoded through TaskSourceProviderSerializer, and the state through the serializer
 * named on its own type.
 */
@Serializable
data class TaskSourceProviderOffer(
    @SerialName("id")
    @Serializable(with = TaskSourceProviderSerializer::class)
    val id: TaskSourceProvider,
    @SerialName("methods")
    val methods: List<TaskSourceSignInMethod>,
    @SerialName("state")
    val state: TaskSourceProviderState,
)
