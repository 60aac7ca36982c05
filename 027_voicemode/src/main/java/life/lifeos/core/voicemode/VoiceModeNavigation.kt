/*
 * Links a voice agent session to the app's screens in both directions. serveNavigation registers a
 * handler for agent "lifeos.app.navigate" calls: answer decodes each payload, checks that the
 * session is still the live room, and hands the request to the screens. reportViews keeps one job
 * that pushes the shown view and client features to the agent over "lifeos.app.view". Reports are
 * sent only while navigable is set, which serveNavigation sets from serve's result and which
 * stopNavigation or an unsupported agent clears.
 */
package life.lifeos.core.voicemode

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.AppClientFeature
import life.lifeos.core.contracts.AppNavigateRefusal
import life.lifeos.core.contracts.AppNavigateRequest
import life.lifeos.core.contracts.AppNavigateRequestBack
import life.lifeos.core.contracts.AppNavigateRequestOpen
import life.lifeos.core.contracts.AppNavigateRequestSwitchSource
import life.lifeos.core.contracts.AppNavigateResponse
import life.lifeos.core.contracts.AppNavigateResponseFailed
import life.lifeos.core.contracts.AppNavigateResponseOpened
import life.lifeos.core.contracts.AppNavigateResponseRefused
import life.lifeos.core.contracts.AppView
import life.lifeos.core.contracts.AppViewReport
import life.lifeos.core.contracts.contractJson

internal fun VoiceModeCenter.serveNavigation(opened: AgentVoiceSession) {
    val screens = screens ?: return
    // serve's Boolean result becomes navigable; when it is false, report skips every later view
    // report.
    navigable = opened.serve("lifeos.app.navigate") { payload ->
        answer(opened, screens, payload)
    }
    if (!navigable) logger.info("voice_mode_navigation_unsupported", mapOf("reason" to "room_adapter"))
}

internal fun VoiceModeCenter.reportViews() {
    val screens = screens ?: return
    // Cancelling the previous job first keeps repeated calls down to a single collector.
    reporting?.cancel()
    reporting = runtime.scope.launch {
        // combine emits only after both flows have a value, and again when either changes. Null
        // views are dropped, so nothing is reported until a view is shown. For example, setting
        // glasses to true while view V is shown reports (V, true).
        combine(screens.shown.filterNotNull(), glassesShowing) { view, glasses ->
            view to glasses
        }.collect { (view, glasses) ->
            report(view, glasses)
        }
    }
}

internal fun VoiceModeCenter.reportToNewOwner() {
    val screens = screens ?: return
    val view = screens.shown.value ?: return
    // Resends only while the collector is still running, so nothing is sent after stopNavigation
    // or after an unsupported agent cancelled reporting.
    if (reporting?.isActive == true) runtime.scope.launch { report(view, glassesShowing.value) }
}

internal fun VoiceModeCenter.glassesDisplay(showing: Boolean) {
    glassesShowing.value = showing
}

/** Features this client reports alongside its current view. */
fun reportFeatures(glasses: Boolean): List<AppClientFeature> =
    listOf(AppClientFeature.Navigate, AppClientFeature.Pick) +
        listOfNotNull(GLASSES_FEATURE.takeIf { glasses })

internal fun VoiceModeCenter.stopNavigation() {
    reporting?.cancel()
    reporting = null
    navigable = false
    screens?.ended()
}

private suspend fun VoiceModeCenter.report(view: AppView, glasses: Boolean) {
    val opened = room ?: return
    // Views are reported only when an agent owner exists.
    if (!navigable || agents.owner() == null) return
    val body = contractJson.encodeToString(
        AppViewReport.serializer(),
        AppViewReport(reportFeatures(glasses), ports.platform, view),
    )
    try {
        opened.call("lifeos.app.view", body)
    } catch (error: CancellationException) {
        throw error
    } catch (unsupported: VoiceRpcUnsupported) {
        logger.info("voice_mode_navigation_unsupported", mapOf("reason" to "agent"))
        // The room is checked so that a reply from an old session cannot disable reporting for a
        // newer room.
        if (room === opened) {
            navigable = false
            reporting?.cancel()
        }
    } catch (error: Exception) {
        logger.warning(
            "voice_mode_rpc_failed",
            mapOf("method" to "lifeos.app.view", "reason" to error.javaClass.simpleName),
        )
    }
}

private suspend fun VoiceModeCenter.answer(
    opened: AgentVoiceSession,
    screens: VoiceAppScreens,
    payload: String,
): String {
    // A malformed payload becomes null and is answered with invalid_request instead of throwing
    // back to the agent.
    val request = try {
        contractJson.decodeFromString(AppNavigateRequest.serializer(), payload)
    } catch (_: SerializationException) {
        null
    } catch (_: IllegalArgumentException) {
        null
    }
    val response = when {
        request == null || request is AppNavigateRequest.Unknown ->
            AppNavigateResponseFailed(AppNavigateRefusal.of(INVALID_REQUEST))
        // Refuses a request that arrives through a session that is no longer the current room, or
        // while the state is not Live.
        room !== opened || mutable.value !is VoiceModeState.Live ->
            AppNavigateResponseFailed(AppNavigateRefusal.of(NOT_LIVE))
        else -> navigated(screens, request)
    }
    logger.info("voice_mode_navigate", navigateFields(request, response))
    return contractJson.encodeToString(AppNavigateResponse.serializer(), response)
}

private suspend fun VoiceModeCenter.navigated(
    screens: VoiceAppScreens,
    request: AppNavigateRequest,
): AppNavigateResponse = try {
    // Dropping the Job key takes the scope's other context elements but keeps the caller's job, so
    // the handler coroutine still governs cancellation.
    withContext(runtime.scope.coroutineContext.minusKey(Job)) {
        screens.navigate(request)
    }
} catch (error: CancellationException) {
    throw error
} catch (error: Exception) {
    logger.warning("voice_mode_navigate_failed", mapOf("reason" to error.javaClass.simpleName))
    AppNavigateResponseFailed(AppNavigateRefusal.of(NAVIGATE_FAILED))
}

// Log attributes for one voice navigation request and its outcome.
internal fun navigateFields(
    request: AppNavigateRequest?,
    response: AppNavigateResponse,
): Map<String, String> = buildMap {
    // For example, an open request for "/notes" that succeeds yields action=open, target=/notes,
    // outcome=opened, and the opened view's path, title and source.
    put("action", actionOf(request))
    when (request) {
        is AppNavigateRequestOpen -> put("target", request.path)
        is AppNavigateRequestSwitchSource -> put("target", request.source.raw)
        else -> Unit
    }
    put("outcome", outcomeOf(response))
    (response as? AppNavigateResponseOpened)?.view?.let { view ->
        put("path", view.path)
        put("title", view.title)
        put("source", view.source.raw)
    }
}

private fun actionOf(request: AppNavigateRequest?): String = when (request) {
    is AppNavigateRequestOpen -> "open"
    is AppNavigateRequestBack -> "back"
    is AppNavigateRequestSwitchSource -> "switch_source"
    else -> "unknown"
}

private fun outcomeOf(response: AppNavigateResponse): String = when (response) {
    is AppNavigateResponseOpened -> "opened"
    is AppNavigateResponseRefused -> "refused:${response.reason.raw}"
    is AppNavigateResponseFailed -> "failed:${response.reason.raw}"
    else -> "unknown"
}

private const val INVALID_REQUEST: String = "invalid_request"
private const val NOT_LIVE: String = "voice_mode_not_live"
private const val NAVIGATE_FAILED: String = "navigate_failed"
/**
 * Added to the reported features only while glasses are showing.
 */
private val GLASSES_FEATURE: AppClientFeature = AppClientFeature.of("glasses")
