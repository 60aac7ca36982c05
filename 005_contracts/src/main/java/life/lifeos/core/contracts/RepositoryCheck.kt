/*
 * Describes one repository check as a serializable value, where only id, name and status must be
 * supplied.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps the nullable fields in encoded output even when they are still null.
 */
@Serializable
data class RepositoryCheck(
    @EncodeDefault
    val conclusion: String? = null,
    val id: String,
    val name: String,
    @EncodeDefault
    val nativeUrl: String? = null,
    @EncodeDefault
    val required: Boolean? = null,
    val status: String
)
