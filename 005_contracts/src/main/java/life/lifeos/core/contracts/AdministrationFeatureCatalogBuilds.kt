/*
 * Holds two string-keyed maps of build numbers, latest and minimum supported, for kotlinx
 * serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName keys pin the encoded field names, so renaming a property leaves the format
 * unchanged.
 */
@Serializable
data class AdministrationFeatureCatalogBuilds(
    @SerialName("latestBuild")
    val latestBuild: Map<String, Double>,
    @SerialName("minSupportedBuild")
    val minSupportedBuild: Map<String, Double>
)
