package life.lifeos.core.notices

/** Name, version and source location of the ntgcalls library. */
object TelegramCallsLibrary {
    const val NAME = "ntgcalls"
    const val VERSION = NTGCALLS_VERSION
    const val SOURCE_REPOSITORY = "github.com/pytgcalls/ntgcalls"
    /**
     * Links to the tag named v plus VERSION.
     */
    const val SOURCE_URL = "https://$SOURCE_REPOSITORY/tree/v$VERSION"
}
