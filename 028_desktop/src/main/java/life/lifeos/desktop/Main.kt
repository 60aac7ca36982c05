package life.lifeos.desktop

import androidx.compose.runtime.remember
import androidx.compose.ui.window.application
import java.io.IOException
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import life.lifeos.core.observability.Logger
import life.lifeos.desktop.host.InstanceClaim
import life.lifeos.desktop.host.SingleInstance
import life.lifeos.desktop.window.DesktopApp

/**
 * The desktop process entry point.
 *
 * Everything that must happen before the first frame is visible is sequenced here and nowhere else:
 * environment pinning, logging, the handoff claim, composing the shell, wiring the browser, and applying the
 * locale to the browser. The Compose `application` call is last and blocks until the window closes.
 */
fun main(arguments: Array<String>) {
    // An empty user.timezone counts as unpinned, the same as an absent one.
    val zonePinned = !System.getProperty("user.timezone").isNullOrEmpty()
    val launch = DesktopStartup.launch(zonePinned)
    val logger = Logger("desktop", launch.sink)
    val pendingHandoff = DesktopStartup.link(arguments)

    // Returns only when this process is primary; every other outcome exits here.
    val instance = claim(launch, pendingHandoff, logger)

    logger.info(
        name = "desktop_started",
        fields = mapOf(
            "os" to launch.os.clientPlatform,
            "version" to "1.6.0",
            "build" to "2",
        ),
    )

    // Registering the URL scheme is repeated on every launch.
    DesktopStartup.registerScheme(launch, logger.child("scheme"))

    // Blocks until start() finishes, so the preferences are ready before the browser reads their
    // locale.
    val composition = runBlocking(Dispatchers.Main) {
        val composed = DesktopComposition(launch)
        composed.start()
        composed
    }

    DesktopStartup.configureBrowser(
        launch,
        composition.shell.services.preferences.locale.rawValue,
        logger.child("cef"),
    )

    // Each message is launched on the main scope rather than handled in the listener; failures are
    // only logged.
    instance.listen(
        { message -> composition.shell.scopes.main.launch { composition.receive(message) } },
        { reason -> logger.warning("instance_message_failed", mapOf("reason" to reason)) },
    )

    // A link that launched this very process was held until the composition began; from here it takes the
    // same path as one that arrives later from a second process.
    if (pendingHandoff.isNotEmpty()) {
        runBlocking(Dispatchers.Main) {
            composition.receive(pendingHandoff)
        }
    }

    // exitProcessOnExit is false so the shutdown steps below run once the window closes.
    application(exitProcessOnExit = false) {
        // Keyed on the application scope so DesktopApp receives one stable callback across
        // recompositions.
        val onRequestExit = remember(this) { ::exitApplication }
        DesktopApp(this, composition, onRequestExit)
    }

    composition.close()
    instance.close()
    logger.info("desktop_stopped")
    exitProcess(0)
}

/**
 * Claim the single instance, or act on the outcome. A refused claim exits with a failure status: the
 * caller asked to *open*, and opening was not possible, so succeeding silently would misreport what happened.
 */
private fun claim(launch: DesktopLaunch, pendingHandoff: String, logger: Logger): SingleInstance {
    val claim = try {
        SingleInstance.claim(launch.locations.runtime, pendingHandoff)
    } catch (error: IOException) {
        logger.error(name = "instance_claim_failed", failure = error)
        exitProcess(1)
    }

    return when (claim) {
        is InstanceClaim.Primary -> {
            // A primary claim may still lack its socket; startup goes on and only a warning is
            // logged.
            claim.instance.failure?.let {
                logger.warning(name = "instance_socket_unavailable", fields = mapOf("reason" to it))
            }
            claim.instance
        }

        InstanceClaim.HandedOff -> {
            logger.info(name = "instance_handed_off")
            exitProcess(0)
        }

        is InstanceClaim.Refused -> {
            logger.error(name = "instance_handoff_failed", fields = mapOf("reason" to claim.reason))
            exitProcess(1)
        }
    }
}
