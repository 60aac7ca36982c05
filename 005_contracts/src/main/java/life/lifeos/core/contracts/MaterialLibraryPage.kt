/*
 * Serializable page of material library items with an optional cursor string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class MaterialLibraryPage(
    val items: List<MaterialLibraryItem>,
    @EncodeDefault val nextCursor: String? = null,
)
