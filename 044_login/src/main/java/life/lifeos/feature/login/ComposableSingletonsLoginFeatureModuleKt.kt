package life.lifeos.feature.login

import androidx.compose.runtime.Composable

import life.lifeos.core.navigation.PasswordEnrollmentRoute

/**
 * Cached composable lambdas for the login feature module's route content.
 */
object ComposableSingletonsLoginFeatureModuleKt {

    /**
     * Login route content. Unlike the enrollment route, this lambda takes no route argument.
     */
    internal val `lambda-539646839`: @Composable () -> Unit =
        @Composable {
            LoginScreen()
        }

    /** Password enrollment route content; the route object itself is not read. */
    internal val `lambda-1000568983`: @Composable (PasswordEnrollmentRoute) -> Unit =
        @Composable {
            PasswordEnrollmentScreen()
        }
}
