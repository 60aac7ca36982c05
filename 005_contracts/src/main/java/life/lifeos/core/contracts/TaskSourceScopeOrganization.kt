/*
 * Holds the organization identifier for a task source scope tied to an organization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * TaskSourceScopeSerializer writes this payload under the `"organization"` kind.
 */
@Serializable
public data class TaskSourceScopeOrganization(
    @SerialName("organizationId")
    public val organizationId: String,
) : TaskSourceScope
