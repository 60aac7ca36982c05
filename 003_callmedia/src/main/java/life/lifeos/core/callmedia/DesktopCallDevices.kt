package life.lifeos.core.callmedia

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.observability.Logger
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Desktop call devices: the menus and the selection over a [DeviceCatalog].
 */

public class DesktopCallDevices(
    private val memory: CallDeviceMemory,
    private val catalog: DeviceCatalog,
    private val logger: Logger,
    // Single worker that reloads run on.
    private val worker: Executor,
) : CallDevices {
    /**
     * Empty until the first successful reload; a reload that throws never replaces it.
     */
    private val state = MutableStateFlow<List<CallDeviceMenu>>(emptyList())

    override val menus: StateFlow<List<CallDeviceMenu>> = state.asStateFlow()

    // Selected device per kind, as of the last reload.
    private val current = MutableStateFlow(ChosenDevices())

    public val chosen: StateFlow<ChosenDevices> = current.asStateFlow()

    // Kinds whose device the engine could not apply; their menus
    // render not live until the device is applied again.
    private val stale = MutableStateFlow<Set<CallDeviceKind>>(emptySet())

    /**
     * Guarded by the lock in reload, so the catalog watch is registered once, after the first
     * successful reload.
     */
    private var watching = false

    /**
     * Unselectable kinds leave memory untouched; otherwise the menus update later, on the worker.
     */
    override fun select(kind: CallDeviceKind, device: CallDevice?) {
        if (!catalog.selectable(kind)) {
            logger.warning("call_device_unselectable", mapOf("kind" to kind.name.lowercase()))
            return
        }
        // null remembers the default device.
        memory.write(kind, device?.id)
        logger.info(
            "call_device_selected",
            mapOf(
                "kind" to kind.name.lowercase(),
                "default" to (device == null).toString(),
            ),
        )
        refresh()
    }

    override fun refresh() {
        worker.execute { reload() }
    }

    /**
     * Reloads on the caller's thread and waits for the lock, unlike refresh.
     */
    public fun current(): ChosenDevices {
        reload()
        return current.value
    }

    /**
     * Records whether the engine applied the selected device of `kind`;
     * a failure marks that menu not live until it is applied.
     */
    public fun applied(kind: CallDeviceKind, live: Boolean): Unit = synchronized(this) {
        // Kept in stale as well as the menu, because menu() reads stale on every reload; changing
        // only the menu would be undone by the next reload.
        stale.update { if (live) it - kind else it + kind }
        state.update { menus ->
            menus.map { menu ->
                if (menu.kind == kind) menu.copy(live = live) else menu
            }
        }
        if (!live) {
            logger.warning("call_device_deferred", mapOf("kind" to kind.name.lowercase()))
        }
    }

    public fun available(kind: CallDeviceKind): Boolean {
        reload()
        // False when the kind has no menu, e.g. no reload has succeeded yet, or when it lists no
        // devices.
        return state.value.firstOrNull { it.kind == kind }?.devices.orEmpty().isNotEmpty()
    }

    public fun cycle(kind: CallDeviceKind) {
        // Uses the last menus without reloading.
        val menu = state.value.find { it.kind == kind } ?: return
        if (menu.devices.size < 2) return
        // A selection missing from the list gives -1, coerced to 0, so the second device is
        // picked. With 3 devices and index 2 selected, (2 + 1) % 3 wraps to 0.
        val index = menu.devices.indexOf(menu.selected).coerceAtLeast(0)
        select(kind, menu.devices[(index + 1) % menu.devices.size])
    }

    // Rebuilds every menu from the catalog; native failures are logged
    // and keep the previous menus.
    private fun reload(): Unit = synchronized(this) {
        val next = try {
            // Declaration order is the kind order the `chosen` slots
            // below assume.
            CallDeviceKind.entries.map { kind -> menu(kind) }
        } catch (failure: RuntimeException) {
            // LinkageError is not an Exception, so it is caught separately.
            logger.error("call_devices_unavailable", failure)
            // Keeps the previous menus and chosen devices.
            return
        } catch (failure: LinkageError) {
            logger.error("call_devices_unavailable", failure)
            return
        }
        state.value = next
        current.value = ChosenDevices(
            microphone = next[0].selected,
            speaker = next[1].selected,
            camera = next[2].selected,
        )
        if (!watching) {
            watching = true
            // The callback only queues a refresh, so catalog notifications never reload on the
            // caller's thread or under this lock.
            catalog.watch { refresh() }
        }
    }

    private fun menu(kind: CallDeviceKind): CallDeviceMenu {
        val devices = catalog.list(kind)
        if (!catalog.selectable(kind)) {
            // No selection is read from memory for such kinds.
            return CallDeviceMenu(kind = kind, devices = devices, selected = null, selectable = false)
        }
        val remembered = memory.read(kind)
        // A null or no longer listed remembered id leaves selected null, the default device.
        val selected = devices.find { it.id == remembered }
        val live = kind !in stale.value

        return CallDeviceMenu(kind = kind, devices = devices, selected = selected, live = live)
    }

    public companion object {
        public fun create(
            memory: CallDeviceMemory,
            logger: Logger,
        ): DesktopCallDevices {
            // A missing os.name becomes empty and counts as not Linux.
            val os = System.getProperty("os.name").orEmpty()
            val linux = os.startsWith("Linux")
            return create(
                memory = memory,
                catalog = WebRtcDeviceCatalog(logger, audioSelectable = !linux),
                logger = logger,
            )
        }

        public fun create(
            memory: CallDeviceMemory,
            catalog: DeviceCatalog,
            logger: Logger,
        ): DesktopCallDevices {
            // Daemon thread, so the worker never keeps the process alive
            // at exit.
            val worker = Executors.newSingleThreadExecutor { runnable ->
                Thread(runnable, "call-devices").apply { isDaemon = true }
            }
            return DesktopCallDevices(memory, catalog, logger, worker)
        }
    }
}
