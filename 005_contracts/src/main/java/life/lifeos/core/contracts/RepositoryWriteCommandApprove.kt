/*
 * Serializable write command variant; neither field has a default, so both must be present.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandApprove(
    val expectedHead: String,
    val number: Long,
) : RepositoryWriteCommand
