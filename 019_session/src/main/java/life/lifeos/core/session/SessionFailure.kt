/*
 * Session errors, where the single shared instance records no stack trace or suppressed
 * exceptions.
 */
package life.lifeos.core.session

sealed class SessionFailure(shared: Boolean = false) : Exception(null, null, !shared, !shared) {
    data class CredentialStorage(val detail: String) : SessionFailure()
    data object RefreshCookieMissing : SessionFailure(shared = true)
}
