package life.lifeos.core.maps

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Offset

/** A map overlay positioned on screen, ready to draw. */
@Immutable
data class ScreenMark(
	val center: Offset,

	/** Ring radius; null for a plain point. */
	val radius: Float?,

	/** Draws a pin instead of a dot. */
	val pin: Boolean,

	/** Number drawn on the mark. */
	val number: Int? = null,

	/** Route endpoint role, if any. */
	val routeEnd: RouteEnd? = null,
)
