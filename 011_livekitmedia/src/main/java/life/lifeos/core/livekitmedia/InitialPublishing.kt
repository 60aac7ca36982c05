package life.lifeos.core.livekitmedia

import java.util.concurrent.CancellationException
import life.lifeos.core.groupcalls.GroupCallNotice
import life.lifeos.core.groupcalls.LocalDevices
import life.lifeos.core.observability.Logger

/**
 * Turns on the devices a person asked for when the call begins.
 *
 * Each is tried on its own. A failure switches its device off in the state we
 * report back and raises that device's notice instead of failing the call.
 */
internal class InitialPublishing(
    private val logger: Logger,
    private val events: SessionEvents,
) {
    suspend fun run(
        opened: RoomLink,
        wanted: LocalDevices,
    ): LocalDevices {
        // The camera is tried even when the microphone fails.
        val microphone =
            when {
                !wanted.microphoneEnabled -> false
                else -> attempt(GroupCallNotice.MicrophoneLost) { opened.setMicrophone(true) }
            }
        val camera =
            when {
                !wanted.cameraEnabled -> false
                else -> attempt(GroupCallNotice.CameraFailed) { opened.setCamera(true) }
            }
        // The copy keeps every other field of the request unchanged.
        return wanted.copy(microphoneEnabled = microphone, cameraEnabled = camera)
    }

    /**
     * Success means the action returned true without throwing. A false result or an exception both
     * raise the notice.
     */
    private suspend fun attempt(
        notice: GroupCallNotice,
        action: suspend () -> Boolean,
    ): Boolean {
        val done =
            try {
                action()
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (failure: Exception) {
                logger.warning(
                    "livekit_publish_failed",
                    mapOf("notice" to notice.raw, "reason" to failure::class.java.simpleName),
                )
                false
            }
        if (!done) events.notice(notice)
        return done
    }
}
