package life.lifeos.core.voicemode

import java.time.Clock
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * @property scope The scope the coordinator runs its work in.
 * @property io The context for I/O work.
 * @property clock The clock, UTC by default.
 */
class VoiceModeRuntime(val scope: CoroutineScope, val io: CoroutineContext, val clock: Clock = Clock.systemUTC())
