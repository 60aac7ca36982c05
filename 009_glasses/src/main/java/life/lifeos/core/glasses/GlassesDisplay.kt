package life.lifeos.core.glasses

import kotlinx.coroutines.flow.Flow

/**
 * The in-lens display. Exists only where supported — gate on [GlassesLink.display] being
 * non-null rather than on a flag.
 */
interface GlassesDisplay {
    suspend fun open()

    suspend fun show(screen: GlassesScreen)

    /**
     * Ends the session; callers suspended in [awaitClosed] resume once it is closed.
     */
    fun close()

    /**
     * Suspends until this display session is closed.
     */
    suspend fun awaitClosed()

    /** Actions the user makes on the glasses UI. */
    fun actions(): Flow<GlassesAction>

    /** Whether the display is currently showing. */
    val showing: Boolean
}
