/*
 * Serializable page of config revisions; @EncodeDefault makes nextCursor appear in encoded output
 * even when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable data class PlatformConfigRevisionPage(@EncodeDefault val nextCursor: String? = null, val revisions: List<PlatformConfigRevisionView>)
