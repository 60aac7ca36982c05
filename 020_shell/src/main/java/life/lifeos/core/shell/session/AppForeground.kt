/*
 * Bridges foreground and visibility events to shell services. Visibility changes go to the call
 * camera; hiding also flushes deferred actions. Foreground and background transitions drive the
 * session lifecycle.
 */
package life.lifeos.core.shell.session

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.shell.ShellServices

internal class AppForeground(
    private val base: ShellServices,
    private val lifecycle: SessionLifecycle,
) : ForegroundTarget {
    private val services: AppServices = base.services

    override fun now(): Long = base.platform.monotonicMillis()

    override fun shown(visible: Boolean) {
        services.telegramCalls.cameraVisibility.changed(visible)
        // Deferred actions are flushed only on hide; becoming visible only updates the camera.
        if (!visible) services.deferredActions.flush()
    }

    override fun resetIdleConnections() {
        base.configuration.network.resetIdleConnections()
    }

    override suspend fun checkRealtime() {
        services.realtime.checkAlive()
    }

    override suspend fun enterForeground() {
        // The lifecycle enters foreground before sync recovery is kicked.
        lifecycle.enterForeground()
        services.sync.recovery.kick()
    }

    override suspend fun enterBackground() {
        lifecycle.enterBackground()
    }
}
