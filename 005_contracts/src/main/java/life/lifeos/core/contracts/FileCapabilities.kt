package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Per-file capability declaration: the actions allowed on an item,
 * plus optional export types and restriction reason.
 */
@Serializable
data class FileCapabilities(
    val actions: List<FileAction>,

    /** Optional list of export types. */
    val exportTypes: List<String>? = null,

    /** Optional restriction reason. */
    val restrictedReason: String? = null,
)
