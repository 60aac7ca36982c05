package life.lifeos.core.glasses

import kotlinx.coroutines.flow.Flow

/**
 * Gestures raised on the glasses. Gate on [GlassesLink.inputs] being non-null rather than on a
 * flag.
 */
interface GlassesInputs {
    /** Gestures raised by the glasses. */
    fun gestures(): Flow<GlassesGesture>
}
