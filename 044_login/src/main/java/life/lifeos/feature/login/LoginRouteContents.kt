/*
 * Keeps the login module's route content as composable lambdas created once in a singleton object.
 * The login entry takes no argument, while the enrollment entry fits a route-typed signature and
 * only renders its screen.
 */
package life.lifeos.feature.login

import androidx.compose.runtime.Composable

import life.lifeos.core.navigation.PasswordEnrollmentRoute

/**
 * Cached composable lambdas for the login feature module's route content.
 */
object LoginRouteContents {

    /**
     * Login route content. Unlike the enrollment route, this lambda takes no route argument.
     */
    internal val loginContent: @Composable () -> Unit =
        @Composable {
            LoginScreen()
        }

    /** Password enrollment route content; the route object itself is not read. */
    internal val passwordEnrollmentContent: @Composable (PasswordEnrollmentRoute) -> Unit =
        @Composable {
            PasswordEnrollmentScreen()
        }
}
