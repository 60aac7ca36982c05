package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import life.lifeos.core.session.CredentialPersistence
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** Shows the memory-only storage warning once the app knows the fallback is active. */
class CredentialPersistenceNotice(
    private val persistence: StateFlow<CredentialPersistence>,
    private val show: (StringKey) -> Unit,
) {
    suspend fun watch() {
        // A StateFlow replays its current value, so an already memory-only state shows the warning
        // at once; each call shows it at most once.
        persistence.first { it == CredentialPersistence.MemoryOnly }
        show(StringKeys.nativeSessionMemoryOnlyWarning)
    }
}
