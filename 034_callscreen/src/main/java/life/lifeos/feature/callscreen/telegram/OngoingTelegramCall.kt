package life.lifeos.feature.callscreen.telegram

import java.time.Instant

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegramcalls.TelegramCallPhase
import life.lifeos.core.telegramcalls.TelegramCallSession
import life.lifeos.feature.callscreen.OngoingCallNotice
import life.lifeos.feature.callscreen.OngoingSession

/**
 * The [OngoingSession] face of a Telegram call.
 */
internal object OngoingTelegramCall {

	/** A phase that is neither incoming nor ended. */
	fun isOngoing(phase: TelegramCallPhase) =
		phase != TelegramCallPhase.Incoming && phase !is TelegramCallPhase.Ended

	/** The notice's title is the channel and its subtitle the stage; the start time is set only while connected. */
	fun notice(phase: TelegramCallPhase, video: Boolean, localizer: Localizer): OngoingCallNotice =
		OngoingCallNotice(
			title = localizer.text(StringKeys.nativeTelegramCallChannel),
			text = TelegramCallText.stage(phase, localizer),
			since = (phase as? TelegramCallPhase.Connected)?.let { Instant.ofEpochMilli(it.sinceMillis) },
			leavable = true,
			video = video,
		)

	/**
	 * Notices are rebuilt whenever the phase or the camera's on-state changes, and become null
	 * while the phase is incoming or ended. The key prefixes the call's local id, so local id 7
	 * gives "telegram:7". The initial notice reads both values once, at creation.
	 */
	fun session(services: AppServices, call: TelegramCallSession): OngoingSession =
		OngoingSession(
			id = "telegram:${call.localId}",
			first = notice(call.phase.value, call.camera.state.value.on, services.localizer),
			notices = combine(call.phase, call.camera.state.map { it.on }) { phase, video ->
				if (isOngoing(phase)) notice(phase, video, services.localizer) else null
			},
			leave = call::hangup,
		)
}
