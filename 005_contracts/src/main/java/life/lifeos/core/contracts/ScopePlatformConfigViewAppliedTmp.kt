/*
 * Serializable value type that holds three plain strings: medium, size and sizeLimit.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable data class ScopePlatformConfigViewAppliedTmp(
    val medium: String,
    val size: String,
    val sizeLimit: String
)
