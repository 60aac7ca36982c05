/*
 * Registers the People feature's one route, which opens PersonCardScreen for a PersonRoute as a
 * medium-width modal card owned by this module.
 */
package life.lifeos.feature.people

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.PersonRoute

/** The People feature's registration seam. */
object PeopleFeatureModule : FeatureModule {
    /**
     * Also passed as the route's owner in register.
     */
    override val name: String = "People"

    override fun register(registrar: FeatureRegistrar) {
        // Person-card sheet.
        registrar.route<PersonRoute>(owner = name, card = ModalWidth.M) { PersonCardScreen(it) }
    }
}
