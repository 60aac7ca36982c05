/*
 * Serializable record of one change in runtime release metadata; mergeRequestUrl is written out
 * even when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class RuntimeReleaseMetadataChangesItem(
    val commit: String,
    @EncodeDefault val mergeRequestUrl: String? = null,
    val title: String,
)
