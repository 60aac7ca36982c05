package life.lifeos.feature.fileartifact

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar

/**
 * The file/site/deck/page room artifact: a [FileRenderer] registration per
 * type plus the artifact services' forget before sign-out, both on
 * [FeatureRegistrar] services.
 */
object FileArtifactFeatureModule : FeatureModule {
    override val name = "FileArtifact"

    override fun register(registrar: FeatureRegistrar) {
        val artifacts = registrar.services.artifacts.services
        // Forget is switched onto the main dispatcher, whatever context the sign-out hook runs in.
        registrar.services.beforeSignOut { withContext(Dispatchers.Main) { artifacts.forget() } }
        val sites = registrar.services.sites
        // One renderer per room type, all registered under the module name and sharing one site
        // publishing service.
        listOf("file", "site", "deck", "page").forEach { registrar.artifactRenderer(FileRenderer(it, sites), name) }
    }
}
