package life.lifeos.desktop.window

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.shell.session.AppVisibility

/**
 * Shared window visibility and foreground state: the tray shows and hides the
 * window, the window host reports focus and minimize, and registered observers
 * are told when the app enters or leaves the foreground.
 */
class DesktopWindowModel : AppVisibility {
    /**
     * Starts true, matching foreground, so a fresh model counts as shown before any host update.
     */
    private val mutableShown = MutableStateFlow(true)

    val shown: StateFlow<Boolean> = mutableShown.asStateFlow()

    /**
     * With capacity one and drop-oldest, tryEmit never fails. Rapid shows collapse into one
     * pending raise.
     */
    private val raises = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Emitted on each show — the window host brings the window forward. */
    val raiseRequests: SharedFlow<Unit> = raises.asSharedFlow()

    /**
     * Each pair is (onForeground, onBackground). Registrations are never removed.
     */
    private val observers = mutableListOf<Pair<() -> Unit, () -> Unit>>()

    private val mutableActive = MutableStateFlow(false)

    /** True while the user is actually working in the app — not hidden, not
     *  minimized, and focused. */
    val active: StateFlow<Boolean> = mutableActive.asStateFlow()

    private var minimized = false

    // Tracked, not derived, so observers only hear actual transitions.
    private var foreground = true

    override val isForeground: Boolean get() = foreground

    /** Registers a callback pair run on each foreground/background transition. */
    override fun observe(onForeground: () -> Unit, onBackground: () -> Unit) {
        observers += onForeground to onBackground
    }

    fun show() {
        mutableShown.value = true
        // A raise is requested even when the window is already shown, so a tray click re-focuses a
        // visible window.
        raises.tryEmit(Unit)

        changed()
    }

    fun hide() {
        mutableShown.value = false

        // A hidden window isn't focused; clearing it keeps `active` from sticking on
        focused = false

        changed()
    }

    @Volatile
    var focused: Boolean = false
        private set

    fun update(focused: Boolean, minimized: Boolean) {
        this.focused = focused
        this.minimized = minimized

        changed()
    }

    private fun changed() {
        // For example, shown, not minimized and unfocused gives active false but foreground true.
        mutableActive.value = mutableShown.value && !minimized && focused

        val next = mutableShown.value && !minimized

        // Only real transitions notify. Repeating the same state calls no observer.
        if (next != foreground) {
            foreground = next

            observers.forEach { (onForeground, onBackground) ->
                if (next) onForeground() else onBackground()
            }
        }
    }
}
