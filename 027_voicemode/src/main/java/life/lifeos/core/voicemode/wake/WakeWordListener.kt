/*
 * Runs an on-device wake-phrase detector driven by a user switch and a stream of conditions, and
 * reports its progress through one status flow. `run` arms the detector only while the switch is
 * on and the conditions say it is served. While armed with a language, `prepared` makes sure the
 * model file is installed, and then `follow` allows listening only while in the foreground and not
 * busy. `keepListening` repeats `listen` and calls the `heard` callback after each detection.
 * Every stage uses `collectLatest`, so a change of input cancels the inner work, and any
 * unrecoverable failure goes through `fail`, which records it and turns the switch off.
 */
package life.lifeos.core.voicemode.wake

import java.io.File
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.observability.Logger
import life.lifeos.core.voicemode.VoiceModeRuntime

class WakeWordListener(
    private val engine: WakeEngine,
    val switch: WakeWordSwitch,
    private val logger: Logger,
) {

    /**
     * This is the single status holder, written by every stage.
     */
    private val mutable = MutableStateFlow<WakeWordStatus>(WakeWordStatus.Off)
    val status: StateFlow<WakeWordStatus> = mutable.asStateFlow()

    fun installed(model: WakeModel): Boolean = engine.models.installed(model) != null

    fun run(
        runtime: VoiceModeRuntime,
        conditions: Flow<WakeConditions>,
        heard: suspend () -> Unit,
    ): Job = runtime.scope.launch {
        // `stateIn` runs one collection of `conditions` in the launched coroutine and shares it
        // among the derived flows below and `follow`.
        val current = conditions.stateIn(this)
        val armed = combine(switch.enabled, current.map { it.served }) { on, served -> on && served }
            .distinctUntilChanged()
        // Each new distinct pair of armed flag and language cancels the previous block, so an old
        // language's download or microphone stops before the new one starts.
        combine(armed, current.map { it.language }.distinctUntilChanged()) { on, language ->
            on to language
        }.collectLatest { (on, language) ->
            if (!on) {
                // `Failed` is kept rather than reset to `Off`, because `fail` turns the switch
                // off, which itself re-emits armed as false and lands here.
                if (mutable.value !is WakeWordStatus.Failed) mutable.value = WakeWordStatus.Off
                return@collectLatest
            }
            if (language == null) {
                fail(
                    WakeFailure(
                        reason = WakeFailureReason.Unsupported,
                        code = "language_unsupported",
                    ),
                )
                return@collectLatest
            }
            // A null result means every download attempt failed and `fail` has already run.
            val file = prepared(runtime, language.model) ?: return@collectLatest
            follow(runtime, current, Listening(file, language.phrase, heard))
        }
    }

    // Downloads the model if missing, retrying with a growing wait before giving up.
    private suspend fun prepared(runtime: VoiceModeRuntime, model: WakeModel): File? {
        engine.models.installed(model)?.let { return it }
        mutable.value = WakeWordStatus.Preparing(fraction = 0.0)
        logger.info("voice_wake_model_download", mapOf("model" to model.name))
        var wait = DOWNLOAD_RETRY_FIRST_MILLIS
        // With 3 attempts and a growth of 4, the waits are 5000 ms after the first failure and
        // 20000 ms after the second, and the third failure is final with no wait.
        repeat(DOWNLOAD_ATTEMPTS) { attempt ->
            val failure = try {
                // A successful install returns the file straight out of `prepared` and leaves the
                // `repeat`.
                return with(runtime) {
                    withContext(io) {
                        engine.models.install(model) { fraction ->
                            ensureActive()
                            mutable.value = WakeWordStatus.Preparing(fraction = fraction)
                        }
                    }
                }
            } catch (failure: WakeFailure) {
                failure
            }
            if (attempt == DOWNLOAD_ATTEMPTS - 1) {
                fail(failure)
                return null
            }
            logger.warning(
                "voice_wake_model_retry",
                mapOf(
                    "model" to model.name,
                    "detail" to failure.code,
                    "retryMillis" to wait.toString(),
                ),
            )
            delay(wait)
            wait *= DOWNLOAD_RETRY_GROWTH
        }
        return null
    }

    private suspend fun follow(
        runtime: VoiceModeRuntime,
        conditions: StateFlow<WakeConditions>,
        listening: Listening,
    ) {
        // Every change of the allowed flag resets the status to `Paused`, and when allowed it
        // restarts listening with a fresh backoff.
        conditions
            .map { it.foreground && !it.busy }
            .distinctUntilChanged()
            .collectLatest { allowed ->
                mutable.value = WakeWordStatus.Paused
                if (!allowed) return@collectLatest
                try {
                    keepListening(runtime, listening)
                } catch (failure: WakeFailure) {
                    fail(failure)
                }
            }
    }

    // Listens until the phrase is heard; a busy microphone is retried with doubling waits up to a cap.
    private suspend fun keepListening(runtime: VoiceModeRuntime, listening: Listening) {
        var retry = RETRY_FIRST_MILLIS
        while (true) {
            try {
                with(runtime) { withContext(io) { listen(listening) } }
            } catch (busy: WakeFailure) {
                if (busy.reason != WakeFailureReason.MicrophoneBusy) throw busy
                waitForMicrophone(busy, retry)
                // Successive waits are 5000, 10000, 20000 and 40000 ms, then stay at 60000 ms.
                retry = (retry * 2).coerceAtMost(RETRY_LAST_MILLIS)
                continue
            }
            // A successful detection resets the backoff for the next busy microphone.
            retry = RETRY_FIRST_MILLIS
            mutable.value = WakeWordStatus.Paused
            logger.info("voice_wake_word_heard")
            // Launching in `runtime.scope` makes the callback a job outside this loop, so
            // cancelling the loop does not cancel it. `join` holds off the next listen until the
            // callback finishes.
            runtime.scope.launch { listening.heard() }.join()
        }
    }

    private suspend fun waitForMicrophone(busy: WakeFailure, millis: Long) {
        logger.warning(
            "voice_wake_word_microphone_busy",
            mapOf("detail" to busy.code, "retryMillis" to millis.toString()),
        )
        mutable.value = WakeWordStatus.MicrophoneBusy
        delay(millis)
    }

    private suspend fun listen(listening: Listening) {
        // `use` closes both the microphone and the recognizer on return, failure or cancellation,
        // before `heard` runs.
        engine.recognizers.open(listening.model, WakePhrase.grammar(listening.phrase)).use { recognizer ->
            engine.microphone.open().use { microphone ->
                mutable.value = WakeWordStatus.Listening
                val buffer = ByteArray(3200)
                while (true) {
                    coroutineContext.ensureActive()
                    val read = microphone.read(buffer)
                    // A negative read ends the stream, and it is reported as a busy microphone so
                    // that `keepListening` retries instead of failing.
                    if (read < 0) {
                        throw WakeFailure(
                            reason = WakeFailureReason.MicrophoneBusy,
                            code = "microphone_ended",
                        )
                    }
                    // `read` limits recognition to the filled part of the reused buffer, and a
                    // null result means no complete sentence has been recognized yet.
                    val sentence = recognizer.accept(buffer, read) ?: continue
                    if (WakePhrase.heard(sentence, listening.phrase)) return
                }
            }
        }
    }

    private fun fail(failure: WakeFailure) {
        logger.warning(
            "voice_wake_word_failed",
            mapOf("reason" to failure.reason.name, "detail" to failure.code),
        )
        mutable.value = WakeWordStatus.Failed(failure.reason)
        // Turning the switch off makes `run` disarm, which cancels any download or listening still
        // in progress.
        switch.set(false)
    }

    private class Listening(
        val model: File,
        val phrase: String,
        val heard: suspend () -> Unit,
    )

    private companion object {
        const val RETRY_FIRST_MILLIS = 5_000L
        const val RETRY_LAST_MILLIS = 60_000L
        const val DOWNLOAD_ATTEMPTS = 3
        const val DOWNLOAD_RETRY_FIRST_MILLIS = 5_000L
        const val DOWNLOAD_RETRY_GROWTH = 4
    }
}
