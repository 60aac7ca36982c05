package life.lifeos.core.featurekit.consent

/** The server's source of truth for the consent grant. */
interface AiConsentRemoteApi {
    /**
     * Either call may yield null, which callers must handle apart from a record.
     */
    suspend fun read(): AiConsentRemote?
    suspend fun write(granted: Boolean): AiConsentRemote?
}
