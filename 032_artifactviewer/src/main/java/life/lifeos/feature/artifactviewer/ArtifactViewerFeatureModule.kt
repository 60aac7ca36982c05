/*
 * Registers the artifact viewer with the feature registrar: a route that opens
 * ArtifactViewerScreen for ArtifactViewerRoute at medium modal width, plus three overlays filed
 * under the same name. Services are read once, and every lambda below captures that one instance.
 */
package life.lifeos.feature.artifactviewer

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.ArtifactViewerRoute

internal object ArtifactViewerFeatureModule : FeatureModule {
    override val name = "ArtifactViewer"

    override fun register(registrar: FeatureRegistrar) {
        val services = registrar.services
        registrar.route(ArtifactViewerRoute::class, name, ModalWidth.M) { route ->
            ArtifactViewerScreen(route, services)
        }
        // The viewer contributes its own overlays: full screen, handoff and note editor.
        registrar.overlay(name) { FullScreenOverlay(services) }
        // Unlike its siblings, the handoff window gets only the artifacts presenter, not the whole
        // services object.
        registrar.overlay(name) { HandoffWindow(services.artifacts.services.presenter) }
        registrar.overlay(name) { ArtifactNoteOverlay(services) }
    }
}
