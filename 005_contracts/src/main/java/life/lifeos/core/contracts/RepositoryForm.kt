/*
 * Serializable repository form holding completeness, fields and templates; completeness is encoded
 * through FilePageCompletenessSerializer, set explicitly on the property.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryForm(
    @Serializable(with = FilePageCompletenessSerializer::class)
    val completeness: FilePageCompleteness,
    val fields: List<RepositoryFormField>,
    val templates: List<RepositoryFormTemplate>,
)
