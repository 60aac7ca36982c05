/*
 * Microphone and camera actions on GroupCallCenter, each run as a named detached task. Toggles
 * apply the flipped flag through the current participation, then record it in confirmedDevices or
 * restore the shown state and post a notice.
 */
package life.lifeos.core.groupcalls

internal suspend fun GroupCallCenter.toggleMicrophone() =
    detached("toggle_microphone") {
        toggle(DeviceFlag.Microphone)
    }

internal suspend fun GroupCallCenter.toggleCamera() =
    detached("toggle_camera") {
        toggle(DeviceFlag.Camera)
    }

internal suspend fun GroupCallCenter.switchCamera() =
    detached("switch_camera") {
        val running = participation ?: return@detached
        val controls = call.value?.controls
        if (controls?.canSwitchCamera != true) return@detached
        // The failure notice is skipped when participation was replaced during the switch.
        if (!running.switchCamera() && running === participation) {
            notify(GroupCallNotice.CameraSwitchFailed)
        }
    }

private suspend fun GroupCallCenter.toggle(flag: DeviceFlag) {
    val running = participation ?: return
    val current = call.value ?: return
    if (current.phase != GroupCallPhase.Active) return
    val devices = current.devices ?: return
    val wanted = !flag.of(devices)
    // Show the new state right away; fall back to the confirmed state if applying it fails.
    update { copy(devices = devices?.let { flag.set(it, wanted) }) }
    val applied = flag.apply(running, wanted)
    // If participation was replaced while applying, this result is stale and is dropped.
    if (running !== participation) return
    if (applied) {
        confirmedDevices = confirmedDevices?.let { flag.set(it, wanted) }
    } else {
        // Without confirmed devices, the value from before the toggle (!wanted) is restored.
        val confirmed = confirmedDevices?.let(flag::of) ?: !wanted
        update { copy(devices = devices?.let { flag.set(it, confirmed) }) }
        notify(flag.failure)
    }
}
