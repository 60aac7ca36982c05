/*
 * Mutable holder for the cached sight choice, when it was last read, and any running settings
 * read.
 */
package life.lifeos.core.voicemode

import java.time.Instant

import kotlinx.coroutines.Job

import life.lifeos.core.contracts.VoiceSessionSight

class VoiceSightChoice {
    @Volatile var sight: VoiceSessionSight? = null
    @Volatile var checkedAt: Instant? = null
    var reading: Job? = null
}
