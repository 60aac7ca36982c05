package life.lifeos.feature.login

import androidx.compose.runtime.Composable

/**
 * Cached composable lambdas for [LoginScreen].
 */
object ComposableSingletonsLoginScreenKt {

    /** Empty content slot. */
    internal val `lambda-33925104`: @Composable () -> Unit =
        @Composable {
        }
}
