package life.lifeos.core.webisland

import java.io.File

/** Where the shared CEF runtime's natives and profile live, and the locale it runs with. */
class CefRuntimeSettings(
    val nativesDir: File,
    val profileDir: File,
    val locale: String,
)
