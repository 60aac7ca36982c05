/*
 * Holds one feature's administration details as a kotlinx.serialization record, with nested
 * backend and platform data and the server features it requires.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable data class AdministrationFeatureRow(
    val backend: AdministrationFeatureRowBackend,
    val card: String,
    val default: Boolean,
    val expiresAt: String,
    val kind: FeatureMetaKind,
    val name: String,
    val owner: String,
    val platforms: AdministrationFeatureRowPlatforms,
    val requires: List<ServerFeature>,
    @EncodeDefault val standFlag: Boolean? = null,
    val title: String,
    val type: FeatureType,
)
