/*
 * Serializable catalog pairing one AdministrationFeatureCatalogBuilds with a list of feature rows;
 * neither field has a default, so both must be present when decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdministrationFeatureCatalog(
    @SerialName("builds")
    val builds: AdministrationFeatureCatalogBuilds,
    @SerialName("features")
    val features: List<AdministrationFeatureRow>,
)
