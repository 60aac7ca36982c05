/*
 * Holds one runtime release as a serializable record of string fields plus numeric reader bounds.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes managedSkills and maxReader even when null; the other fields have no
 * defaults, so decoding requires them.
 */
@Serializable
data class RuntimeReleaseComposition(
    val bootstrap: String,
    @EncodeDefault
    val managedSkills: RuntimeReleaseCompositionManagedSkills? = null,
    @EncodeDefault
    val maxReader: Double? = null,
    val minReader: Double,
    val readerVersion: Double,
    val skills: String,
    val tenantMigrations: String,
)
