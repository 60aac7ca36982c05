/*
 * Carries one repository form template: required id, label and state, with optional body, native
 * URL and reason code.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryFormTemplate(
    @SerialName("body") @EncodeDefault val body: String? = null,
    @SerialName("id") val id: String,
    @SerialName("label") val label: String,
    @SerialName("nativeUrl") @EncodeDefault val nativeUrl: String? = null,
    @SerialName("reasonCode") @EncodeDefault val reasonCode: String? = null,
    @SerialName("state") val state: RepositoryFormTemplateState,
)
