package life.lifeos.feature.settings.api

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.OwnerSecretLabel

/**
 * Response carrying the owner secret's [OwnerSecretLabel].
 */
@Serializable
data class OwnerSecretLabelResponse(val label: OwnerSecretLabel)
