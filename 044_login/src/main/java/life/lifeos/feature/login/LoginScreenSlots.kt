package life.lifeos.feature.login

import androidx.compose.runtime.Composable

/**
 * Cached composable lambdas for [LoginScreen].
 */
object LoginScreenSlots {

    /** Empty content slot. */
    internal val emptyContent: @Composable () -> Unit =
        @Composable {
        }
}
