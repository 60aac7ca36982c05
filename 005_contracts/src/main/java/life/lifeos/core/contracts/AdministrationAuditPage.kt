/*
 * Serializable page of administration audit entries; nextCursor has a null default, so input may
 * omit that field while entries stays required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdministrationAuditPage(
    @SerialName("entries")
    val entries: List<AdministrationAuditEntry>,
    @SerialName("nextCursor")
    val nextCursor: String? = null,
)
