package life.lifeos.core.calls

import java.time.Clock

import kotlinx.coroutines.CoroutineScope

/**
 * The scope and clock a [CallCenter] runs on.
 */
class CallRuntime(
    val scope: CoroutineScope,
    val clock: Clock = Clock.systemUTC(),
)
