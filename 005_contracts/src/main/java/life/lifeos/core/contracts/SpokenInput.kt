/*
 * Serializable record linking spoken input to a session; source defaults to "voice_mode" and is
 * always encoded.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class SpokenInput(
    val sessionId: String,
    @EncodeDefault
    val source: String = "voice_mode",
)
