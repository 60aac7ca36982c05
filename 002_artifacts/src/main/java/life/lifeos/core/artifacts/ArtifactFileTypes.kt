package life.lifeos.core.artifacts

/**
 * What an intent is told about a shared file's type: the canonical MIME
 * when there is one, and `application/octet-stream` when there is not.
 */
object ArtifactFileTypes {
  private const val GENERIC = "application/octet-stream"

  /**
   * The type [mime] should be given as: the canonical MIME when there is one,
   * and the generic binary type when there is not.
   */
  fun intentType(mime: String): String = ArtifactMime.canonical(mime).ifEmpty { GENERIC }

  /**
   * The one type every file in a share is given: the type they all share,
   * else their family, else anything.
   */
  fun sharedType(files: List<ArtifactFile>): String {
    // Types are compared after canonicalising, so aliases of one type count once.
    val types = files.map { intentType(it.mime) }.distinct()
    if (types.size == 1) return types[0]
    val families = types.map { it.substringBefore('/') }.distinct()
    return if (families.size == 1) "${families[0]}/*" else "*/*"
  }
}
