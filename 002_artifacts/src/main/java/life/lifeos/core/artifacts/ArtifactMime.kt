package life.lifeos.core.artifacts

/** Mime types of the artifact kinds. */
public object ArtifactMime {

    /**
     * These are already in canonical form, so they match canonical() output directly.
     */
    public const val weather: String = "application/vnd.lifeos.weather+json"
    public const val connector: String = "application/vnd.lifeos.connector+json"
    public const val currency: String = "application/vnd.lifeos.currency+json"

    /** The mime without its parameters, trimmed and lowercased. */
    public fun canonical(mime: String): String = mime.substringBefore(';').trim().lowercase()
}
