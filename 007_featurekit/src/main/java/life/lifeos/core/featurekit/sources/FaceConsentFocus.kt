package life.lifeos.core.featurekit.sources

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * A hand-off of a consent id to whichever Consent page collects [requests].
 * Conflated: only the latest id not yet taken is kept.
 */
class FaceConsentFocus {
  private val pending = Channel<String>(Channel.CONFLATED)

  /** The ids handed over; each is delivered once. */
  val requests: Flow<String> = pending.receiveAsFlow()

  /** Hand over the consent to focus. */
  fun request(consentId: String) {
    // On a conflated channel this never waits: an id not yet taken is replaced by the newer one.
    pending.trySend(consentId)
  }
}
