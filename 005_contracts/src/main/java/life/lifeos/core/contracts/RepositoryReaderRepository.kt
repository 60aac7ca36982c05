/*
 * Describes one repository entry as a serializable record: namespace, native id and URL, title,
 * and a selectable flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses these property names as the encoded field names.
 */
@Serializable
data class RepositoryReaderRepository(
    val canSelect: Boolean,
    val namespace: String,
    val nativeId: String,
    val nativeUrl: String,
    val title: String,
)
