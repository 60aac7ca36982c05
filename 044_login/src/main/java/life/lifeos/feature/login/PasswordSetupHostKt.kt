@file:JvmName("PasswordSetupHostKt")

package life.lifeos.feature.login

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import life.lifeos.core.featurekit.AppServices

/**
 * Signs out on the main scope.
 *
 * [kotlinx.coroutines.NonCancellable] keeps the sign-out running once it has started, even
 * if the scope is cancelled meanwhile.
 */
internal fun signOutWithNewPassword(services: AppServices) {
    // Returns without waiting, so the caller cannot tell when or whether the sign-out completes.
    services.mainScope.launch {
        withContext(NonCancellable) {
            services.signOut()
        }
    }
}
