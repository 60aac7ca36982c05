package life.lifeos.feature.callscreen.telegram

/**
 * The call's user actions, grouped with the camera's own actions ([camera]) so the pieces that arrive
 * together travel as one value.
 */
class TelegramCallActions(
	val decline: () -> Unit,
	val answer: (asVideo: Boolean) -> Unit,
	val hangup: () -> Unit,
	val toggleMute: (muted: Boolean) -> Unit,
	val minimize: () -> Unit,
	val dismiss: () -> Unit,
	val camera: TelegramCameraActions,
)
