package life.lifeos.core.webisland

/** One offline page opened in an off-screen browser. */
interface OffscreenPage {
    /** Suspends until the page has finished loading. */
    suspend fun loaded()

    /** Tells the page which color scheme the app is in. */
    suspend fun colorScheme(dark: Boolean)

    /** Captures one rendered frame of the page. */
    suspend fun frame(): PageFrame

    /** Closes the page. */
    suspend fun close()
}
