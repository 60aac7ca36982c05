package life.lifeos.desktop

import java.nio.file.Path
import java.time.Instant

import life.lifeos.core.observability.LogLevel
import life.lifeos.core.observability.Logger
import life.lifeos.core.webisland.CefRuntime
import life.lifeos.core.webisland.CefRuntimeSettings
import life.lifeos.desktop.host.AppLocations
import life.lifeos.desktop.host.AppNames
import life.lifeos.desktop.host.DesktopOs
import life.lifeos.desktop.host.FileLogSink
import life.lifeos.desktop.host.LinuxSchemeRegistration
import life.lifeos.desktop.host.SchemeRegistration
import life.lifeos.desktop.host.SystemCommands
import life.lifeos.desktop.host.WindowsSchemeRegistration
import life.lifeos.desktop.host.WindowsToastRegistration

object DesktopStartup {

    private const val LOG_FILE = "lifeos.log"

    private const val BROWSER_PROFILE = "browser"
    private const val CEF_PROPERTY = "lifeos.cef.dir"
    private const val NATIVES = "natives"
    private const val JAVACPP_CACHE = "org.bytedeco.javacpp.cachedir"
    private const val AWT_GTK = "jdk.gtk.version"

    // Resolves the platform, the app's paths and the log sink.
    fun launch(zonePinned: Boolean): DesktopLaunch {
        val os = DesktopOs.current()
        val names = AppNames(displayName = DesktopBuildConfig.DISPLAY_NAME, packageName = DesktopBuildConfig.PACKAGE_NAME)
        val locations = AppLocations.of(os, names, System::getenv, Path.of(System.getProperty("user.home")))

        // Only the exact string "true" turns on debug logging and echoing to stderr; any other
        // value keeps Info level with no console.
        val dev = System.getProperty("lifeos.debug") == "true"
        val sink =
            FileLogSink(
                file = locations.logs.resolve(LOG_FILE),
                minimumLevel = if (dev) LogLevel.Debug else LogLevel.Info,
                clock = Instant::now,
                console = if (dev) System.err else null,
            )

        // Keep JavaCPP's extracted natives in the app's cache directory.
        System.setProperty(JAVACPP_CACHE, locations.cache.resolve(NATIVES).toString())
        // The embedded browser loads GTK 3 into this process; AWT's Desktop (links opened with the
        // system) would otherwise load GTK 2 beside it, and the browser's start then hangs.
        System.setProperty(AWT_GTK, "3")

        return DesktopLaunch(os, names, locations, sink, zonePinned)
    }

    // The first argument carrying a deep link in the app's scheme, or empty.
    fun link(arguments: Array<String>): String = arguments.firstOrNull { it.startsWith(DesktopBuildConfig.URL_SCHEME + ":") } ?: ""

    // Registers the deep-link scheme, and on Windows the toast identity, on a
    // daemon thread; skipped when not run from an installed package or on an
    // unsupported OS.
    fun registerScheme(
        launch: DesktopLaunch,
        logger: Logger,
    ) {
        // The jpackage launcher sets this property, so it is absent when the app runs unpackaged.
        val executable = System.getProperty("jpackage.app-path")?.let(Path::of)
        if (executable == null) {
            logger.info("scheme_registration_skipped", mapOf("reason" to "not_installed"))
            return
        }
        val registration = scheme(launch, executable)
        if (registration == null) {
            logger.info("scheme_registration_skipped", mapOf("reason" to "os_unsupported"))
            return
        }
        // Only Windows gets a toast identity; elsewhere it stays null and the thread skips it.
        val toastIdentity =
            if (launch.os == DesktopOs.Windows) {
                WindowsToastRegistration(DesktopBuildConfig.APPLICATION_ID, launch.names.displayName, executable)
            } else {
                null
            }
        // Registration runs off the startup thread. As a daemon thread it does not keep the JVM
        // alive, so an early exit can cut it short.
        Thread({
            // register() yields a failure reason, or null on success.
            val failure = registration.register()
            if (failure == null) {
                logger.info("scheme_registered")
            } else {
                logger.warning("scheme_registration_failed", mapOf("reason" to failure))
            }
            // Runs after the scheme step whatever that step's outcome; a non-null result is a
            // failure reason.
            toastIdentity?.register()?.let {
                logger.warning("toast_identity_registration_failed", mapOf("reason" to it))
            }
        }, "lifeos-scheme").apply { isDaemon = true }.start()
    }

    // Points the embedded browser at its natives and profile, with the given locale.
    fun configureBrowser(
        launch: DesktopLaunch,
        locale: String,
        logger: Logger,
    ) {
        // Without the property the browser is left unconfigured: the warning is logged and the
        // method returns early.
        val natives =
            System.getProperty(CEF_PROPERTY)?.let { Path.of(it).normalize().toFile() } ?: run {
                logger.warning("cef_natives_unlocated", mapOf("reason" to "property_absent"))
                return
            }
        val settings =
            CefRuntimeSettings(
                nativesDir = natives,
                profileDir = launch.locations.data.resolve(BROWSER_PROFILE).toFile(),
                locale = locale,
            )
        CefRuntime.configure(settings, logger)
    }

    private fun scheme(
        launch: DesktopLaunch,
        executable: Path,
    ): SchemeRegistration? =
        when (launch.os) {
            DesktopOs.Windows -> WindowsSchemeRegistration(DesktopBuildConfig.URL_SCHEME, launch.names.displayName, executable)

            DesktopOs.Linux -> LinuxSchemeRegistration(DesktopBuildConfig.URL_SCHEME, launch.names, executable, applications(), SystemCommands)

            // Developer runs get no registration, so registerScheme logs the "os_unsupported"
            // reason.
            DesktopOs.Developer -> {
                null
            }
        }

    // The XDG data home is used only when absolute and defaults to
    // ~/.local/share; the handler files belong under applications/ inside it.
    private fun applications(): Path {
        // For example, "/data" yields /data/applications, while a relative "share" falls back to
        // ~/.local/share/applications.
        val home = System.getenv("XDG_DATA_HOME")?.takeIf { it.startsWith("/") }?.let(Path::of)
        return (home ?: Path.of(System.getProperty("user.home"), ".local", "share")).resolve("applications")
    }
}
