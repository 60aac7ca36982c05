package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Structural (label-only) read of owner-scoped secrets: names and tool rules only, no secret values.
@Serializable
data class OwnerSecretsView(
    val envSupported: Boolean? = null,
    val labels: List<OwnerSecretLabel>,
    val rules: List<OwnerSecretRule>,
    val supported: Boolean,
)
