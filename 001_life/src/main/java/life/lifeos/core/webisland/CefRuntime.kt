package life.lifeos.core.webisland

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import life.lifeos.core.observability.Logger
import me.friwi.jcefmaven.CefAppBuilder
import me.friwi.jcefmaven.CefInitializationException
import me.friwi.jcefmaven.MavenCefAppHandlerAdapter
import me.friwi.jcefmaven.UnsupportedPlatformException
import org.cef.CefApp
import org.cef.CefSettings
import org.cef.OS

/** Owns the process-wide CEF runtime, started lazily on first use. */
object CefRuntime {
    /**
     * Serialises the first start so concurrent callers never build CEF twice; the build runs while
     * the lock is held.
     */
    private val lock = Mutex()
    private var settings: CefRuntimeSettings? = null
    private var logger: Logger? = null
    private var app: CefApp? = null
    /**
     * Once set, this failure is permanent for the process: app() re-throws it and never retries,
     * and shutdown() does not clear it.
     */
    private var failure: CefUnavailableException? = null

    fun configure(value: CefRuntimeSettings, log: Logger) {
        settings = value
        logger = log
    }

    /**
     * Returns the live [CefApp], building it on [Dispatchers.IO] on first use. Re-throws the
     * recorded failure on later calls without re-initialising.
     */
    internal suspend fun app(): CefApp =
        lock.withLock {
            // A live app is checked before the recorded failure, so a running runtime is always
            // returned.
            app?.let { return it }
            failure?.let { throw it }
            try {
                // build() loads natives and blocks, so it runs on the IO dispatcher.
                val created = withContext(Dispatchers.IO) { start() }
                app = created
                created
            } catch (error: CefUnavailableException) {
                failure = error
                logger?.error("cef_unavailable", mapOf("reason" to error.reason))
                throw error
            }
        }

    /** Disposes CEF if it was started. */
    fun shutdown() {
        app?.dispose()
        // Only the app is cleared; a recorded failure survives shutdown.
        app = null
    }

    /**
     * Deletes the on-disk CEF profile (cookies, cache, storage) and reports [true], but only while
     * CEF has not started in this process; a live CEF is left alone and [false] is returned.
     */
    internal fun wipeProfileIfIdle(): Boolean {
        // A started CEF uses profileDir as its cache root, so the directory is only deleted before
        // start.
        if (app != null) return false
        // With no settings or no directory, nothing is deleted and the wipe still reports true.
        settings?.profileDir?.takeIf { it.exists() }?.let { profile ->
            if (!profile.deleteRecursively()) logger?.error("cef_profile_wipe_failed")
        }
        return true
    }

    /**
     * Builds and initialises CEF from an already-installed natives directory. A missing
     * configuration or natives install, or any build failure, surfaces as
     * [CefUnavailableException].
     */
    private fun start(): CefApp {
        val cefSettings = settings ?: throw CefUnavailableException("unconfigured")
        // Natives must already be installed in nativesDir, since no download mirrors are set
        // below.
        if (!File(cefSettings.nativesDir, "install.lock").isFile) {
            throw CefUnavailableException("natives_missing")
        }
        val builder =
            CefAppBuilder().apply {
                setInstallDir(cefSettings.nativesDir)
                // Explicit empty list: no download mirrors are used.
                setMirrors(emptyList())
                // Progress reports are discarded.
                setProgressHandler { _, _ -> }
                addJcefArgs(
                    "--no-first-run",
                    "--disable-features=Translate,MediaRouter",
                    // Content language follows the configured locale.
                    "--lang=${cefSettings.locale}",
                )
                // On Linux, keep Chromium on X11.
                if (OS.isLinux()) addJcefArgs("--ozone-platform=x11")
            }
        builder.cefSettings.apply {
            // Must be set before build().
            windowless_rendering_enabled = true
            // The log file also lives in profileDir, so a profile wipe removes it too.
            root_cache_path = cefSettings.profileDir.absolutePath
            persist_session_cookies = true
            locale = cefSettings.locale
            log_severity = CefSettings.LogSeverity.LOGSEVERITY_WARNING
            log_file = File(cefSettings.profileDir, "cef.log").absolutePath
        }
        // No overrides: the default app handler behaviour is used.
        builder.setAppHandler(object : MavenCefAppHandlerAdapter() {})
        return try {
            builder.build()
        } catch (error: UnsupportedPlatformException) {
            throw CefUnavailableException("platform_unsupported", error)
        } catch (error: CefInitializationException) {
            throw CefUnavailableException("init_failed", error)
        } catch (error: IOException) {
            throw CefUnavailableException("natives_unreadable", error)
        } catch (error: UnsatisfiedLinkError) {
            throw CefUnavailableException("natives_unloadable", error)
        } catch (error: InterruptedException) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt()
            throw CefUnavailableException("interrupted", error)
        }
    }
}
