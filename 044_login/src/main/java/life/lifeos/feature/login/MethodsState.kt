package life.lifeos.feature.login

import life.lifeos.core.contracts.AuthMethods

/** Load state of the available sign-in methods. */
sealed interface MethodsState {
    /** Methods not loaded yet. */
    data object Loading : MethodsState

    /** The available sign-in [methods]. */
    data class Loaded(val methods: AuthMethods) : MethodsState

    /** Loading failed, with a [message] to show. */
    data class Failed(val message: String) : MethodsState
}
