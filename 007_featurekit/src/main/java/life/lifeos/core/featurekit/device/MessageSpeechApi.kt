/*
 * Asks the server whether message speech is offered and remembers the answer for five minutes,
 * timed with a monotonic clock. It also requests the spoken audio for a room message as a raw HTTP
 * response.
 */
package life.lifeos.core.featurekit.device

import kotlin.time.DurationUnit
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlin.time.toDuration
import life.lifeos.core.contracts.VoiceCapability
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent

class MessageSpeechApi(
    private val api: ApiClient,
    private val time: TimeSource = TimeSource.Monotonic,
) {
    /**
     * A null value means the server has not been asked yet. known and knownAt are always assigned
     * together.
     */
    private var known: Boolean? = null
    private var knownAt: TimeMark? = null

    suspend fun offered(): Boolean {
        // A cached false is reused too. A failed send throws before the cache is updated, so the
        // next call asks again.
        val remembered =
            known?.takeIf { val taken = knownAt; taken != null && taken.elapsedNow() < OFFER_MEMORY }
        if (remembered != null) {
            return remembered
        }
        // A missing or null messageSpeech counts as not offered.
        val offer =
            api.send(
                Endpoint(HTTPMethod.Get, CAPABILITY_PATH, VoiceCapability.serializer(), emptyList()),
            ).messageSpeech == true
        known = offer
        knownAt = time.markNow()
        return offer
    }

    /**
     * Returns the raw response, accepting audio/mpeg and waiting up to DEADLINE.
     */
    suspend fun recording(roomId: String, messageId: String): HTTPResponse =
        api.sendRaw(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/rooms/$roomId/messages/$messageId/speech",
                decoder = NoContent.serializer(),
                accept = AUDIO,
                timeout = DEADLINE,
            ),
        )

    companion object {
        const val CAPABILITY_PATH = "/voice/capability"
        private const val AUDIO = "audio/mpeg"
        val OFFER_MEMORY = 5.toDuration(DurationUnit.MINUTES)
        // 40 + 90 gives a total of 130 seconds.
        val DEADLINE = 40.toDuration(DurationUnit.SECONDS) + 90.toDuration(DurationUnit.SECONDS)
    }
}
