/*
 * Serializable data class describing administration access: a list of organizations, optional
 * personal organization and tenant ids, and platform-administrator and runtime-operator flags.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only organizations and platformAdministrator have no defaults, so decoding input that omits
 * either fails, while the three nullable fields become null when absent.
 */
@Serializable
data class AdministrationAccess(
    @SerialName("organizations")
    val organizations: List<OrganizationInfo>,
    @SerialName("personalOrganizationId")
    val personalOrganizationId: String? = null,
    @SerialName("personalTenantId")
    val personalTenantId: String? = null,
    @SerialName("platformAdministrator")
    val platformAdministrator: Boolean,
    @SerialName("runtimeOperator")
    val runtimeOperator: Boolean? = null,
)
