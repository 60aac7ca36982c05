/*
 * Invoking it suspends on CredentialPersistenceNotice.watch and returns once that watch call
 * returns.
 */
package life.lifeos.core.shell.session

class AppSessionStepsWatchCredentialPersistence(private val notice: CredentialPersistenceNotice) {
    suspend operator fun invoke() {
        notice.watch()
    }
}
