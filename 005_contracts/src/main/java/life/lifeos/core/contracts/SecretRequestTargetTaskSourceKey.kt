/*
 * Serializable SecretRequestTarget variant that names a task source provider.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * provider is read and written through TaskSourceProviderSerializer instead of a default
 * serializer for TaskSourceProvider.
 */
@Serializable
public data class SecretRequestTargetTaskSourceKey(
    @SerialName("provider")
    @Serializable(with = TaskSourceProviderSerializer::class)
    val provider: TaskSourceProvider,
) : SecretRequestTarget
