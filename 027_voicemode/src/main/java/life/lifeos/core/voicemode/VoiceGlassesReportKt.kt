/*
 * Sends the linked glasses' state to the room's owner over the glasses-state RPC.
 * reportGlassesToNewOwner sends a Linked report, then starts a single collector that forwards
 * Changed reports. reportGlasses sends one-off events that can carry a failure or error. Every
 * send goes through sendGlasses, which holds glassesReportOrder so calls go out one at a time.
 * stopGlassesReports cancels the collector and re-enables reporting for the next room.
 */
package life.lifeos.core.voicemode

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.glasses.GlassesFailure

const val APP_GLASSES_STATE_RPC = "lifeos.app.glasses_state"

// Reports the linked glasses to the new owner, then forwards each changed state.
fun VoiceModeCenter.reportGlassesToNewOwner() {
    val link = glasses ?: return
    reportGlasses(VoiceGlassesReport.Event.Linked)
    // The Linked report still goes out, but an active collector is not started a second time.
    if (glassesReports?.isActive == true) return
    glassesReports = runtime.scope.launch {
        var last: VoiceGlassesReport? = null
        link.state.collect { state ->
            val next = VoiceGlassesReport.of(VoiceGlassesReport.Event.Changed, state)
            // The first collected state is never sent, because last is null and null == false is
            // false. Only later states that differ from the previous one are forwarded.
            if (last?.same(next) == false) sendGlasses(next)
            last = next
        }
    }
}

fun VoiceModeCenter.reportGlasses(
    event: VoiceGlassesReport.Event,
    failure: GlassesFailure? = null,
    error: Throwable? = null,
) {
    // Without linked glasses there is nothing to report, so no coroutine is launched.
    val state = glasses?.state?.value ?: return
    val report = VoiceGlassesReport.of(event, state, failure, error)
    runtime.scope.launch { sendGlasses(report) }
}

fun VoiceModeCenter.stopGlassesReports() {
    glassesReports?.cancel()
    glassesReports = null
    // This clears the flag set when a room rejects the RPC, so the next room is tried again.
    glassesReportable = true
}

// Sends one report in order; stops reporting for this room when the owner lacks the call.
private suspend fun VoiceModeCenter.sendGlasses(report: VoiceGlassesReport) {
    glassesReportOrder.withLock {
        val opened = room ?: return
        if (!glassesReportable || agents.owner() == null) return
        try {
            opened.call(
                APP_GLASSES_STATE_RPC,
                contractJson.encodeToString(VoiceGlassesReport.serializer(), report),
            )
        } catch (failure: CancellationException) { // rethrow cancellation before the general catch
            throw failure
        } catch (unsupported: VoiceRpcUnsupported) {
            logger.info("voice_glasses_state_unsupported")
            // The flag is changed only if the room did not change during the call, so an old
            // room's answer cannot mute a newer room.
            if (room === opened) {
                glassesReportable = false
                glassesReports?.cancel()
            }
        } catch (failure: Exception) {
            logger.warning("voice_glasses_state_failed", mapOf("reason" to failure.javaClass.simpleName))
        }
    }
}
