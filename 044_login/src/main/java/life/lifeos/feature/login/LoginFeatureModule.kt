package life.lifeos.feature.login

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.PasswordEnrollmentRoute

/**
 * Everything the login feature adds to the app: the sign-in screen and the
 * password enrollment route.
 */
object LoginFeatureModule : FeatureModule {

    /**
     * This name is the owner of both registrations below, so renaming it changes both.
     */
    override val name: String = "Login"

    override fun register(registrar: FeatureRegistrar) {
        registrar.signIn(name) {
            LoginScreen()
        }
        // Enrollment opens as a modal card of width M.
        registrar.route<PasswordEnrollmentRoute>(
            owner = name,
            card = ModalWidth.M,
        ) {
            PasswordEnrollmentScreen()
        }
    }
}
