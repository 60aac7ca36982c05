package life.lifeos.core.featurekit.sources

/**
 * Where the rail is pointing: a source, optionally a folder inside it, and
 * optionally an account.
 */
data class SourcePick(
    val source: String,
    val folder: String? = null,
    val account: String? = null,
)
