/*
 * Describes one form field as a serializable value: its key, label and kind, optional length and
 * pattern limits, a list of options, and whether it is required and writable. The kind is
 * converted through RepositoryFormFieldKindSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if key, kind, label, options, required or writable is absent. The other five
 * properties become null when missing.
 */
@Serializable
data class RepositoryFormField(
    @SerialName("defaultValue")
    val defaultValue: String? = null,
    @SerialName("key")
    val key: String,
    @SerialName("kind")
    @Serializable(with = RepositoryFormFieldKindSerializer::class)
    val kind: RepositoryFormFieldKind,
    @SerialName("label")
    val label: String,
    @SerialName("maxLength")
    val maxLength: Long? = null,
    @SerialName("minLength")
    val minLength: Long? = null,
    @SerialName("options")
    val options: List<RepositoryFormOption>,
    @SerialName("pattern")
    val pattern: String? = null,
    @SerialName("reasonCode")
    val reasonCode: String? = null,
    @SerialName("required")
    val required: Boolean,
    @SerialName("writable")
    val writable: Boolean,
)
