/*
 * Works out the four per-user folders the app writes to, choosing by desktop system and reading
 * environment variables through an injected lookup, so a test can pass a map instead of the real
 * environment. Each variable must pass the absolute-path check before it replaces the home-based
 * default. The app's package name (Linux) or display name (Windows, Developer) is then appended as
 * the last segment, so the app never writes straight into a shared base folder.
 */
package life.lifeos.desktop.host

import java.nio.file.Path

/**
 * Where the app keeps its files on this system: [data] that must survive (preferences, window
 * state, browser profile), [cache] that may be dropped, [logs], and [runtime] for the
 * single-instance lock and socket.
 */
class AppLocations(
    val data: Path,
    val cache: Path,
    val logs: Path,
    val runtime: Path,
) {
    companion object {
        /**
         * The folders the system's conventions give: the XDG base directories on Linux, AppData on
         * Windows, `~/Library` elsewhere. An environment value is used only when absolute.
         */
        fun of(os: DesktopOs, names: AppNames, env: (String) -> String?, home: Path): AppLocations {
            // An unset, empty or relative value falls back. For example, XDG_DATA_HOME=share is
            // ignored and home/.local/share is used instead.
            fun base(name: String, fallback: Path): Path =
                env(name)?.takeIf { it.isNotEmpty() && Path.of(it).isAbsolute }?.let(Path::of) ?: fallback

            return when (os) {
                DesktopOs.Linux -> {
                    val data = base("XDG_DATA_HOME", home.resolve(".local/share")).resolve(names.packageName)
                    val state = base("XDG_STATE_HOME", home.resolve(".local/state")).resolve(names.packageName)
                    val cache = base("XDG_CACHE_HOME", home.resolve(".cache")).resolve(names.packageName)
                    // Without a runtime directory the lock and socket stay in the cache folder.
                    val runtime = env("XDG_RUNTIME_DIR")?.takeIf { it.startsWith("/") }
                        ?.let { Path.of(it).resolve(names.packageName) } ?: cache.resolve("run")
                    // Logs sit under the state base, not data. With XDG_STATE_HOME=/s they land in
                    // /s/<package name>/logs.
                    AppLocations(data, cache, state.resolve("logs"), runtime)
                }

                DesktopOs.Windows -> {
                    val roaming = base("APPDATA", home.resolve("AppData").resolve("Roaming")).resolve(names.displayName)
                    val local = base("LOCALAPPDATA", home.resolve("AppData").resolve("Local")).resolve(names.displayName)
                    // Data goes to the roaming folder. Cache, logs and the runtime lock and socket
                    // all go under the local folder, with runtime being the local folder itself.
                    AppLocations(roaming, local.resolve("cache"), local.resolve("logs"), local)
                }

                DesktopOs.Developer -> {
                    val library = home.resolve("Library")
                    val data = library.resolve("Application Support").resolve(names.displayName)
                    // Data and runtime share one folder here, and the environment is never
                    // consulted.
                    AppLocations(data, library.resolve("Caches").resolve(names.displayName), library.resolve("Logs").resolve(names.displayName), data)
                }
            }
        }
    }
}
