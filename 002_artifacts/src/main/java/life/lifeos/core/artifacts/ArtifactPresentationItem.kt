package life.lifeos.core.artifacts

/**
 * One artifact, presented in any host surface as the same union.
 *
 * `ExternalView` may carry a fallback (`orElse`) to present instead.
 */
sealed interface ArtifactPresentationItem {
  /**
   * Every variant exposes its files through this one list. Single-file variants wrap their file,
   * and ShareLink gives an empty list.
   */
  val files: List<ArtifactFile>

  data class Share(override val files: List<ArtifactFile>) : ArtifactPresentationItem

  data class Export(override val files: List<ArtifactFile>) : ArtifactPresentationItem

  data class Gallery(override val files: List<ArtifactFile>) : ArtifactPresentationItem

  /**
   * The fallback can be any item, including another ExternalView, so fallbacks can chain.
   */
  data class ExternalView(
    val file: ArtifactFile,
    val orElse: ArtifactPresentationItem? = null,
  ) : ArtifactPresentationItem {
    /**
     * Lists only the primary file, not the files of the orElse fallback.
     */
    override val files: List<ArtifactFile>
      get() = listOf(file)
  }

  /** Image bytes to the system clipboard. */
  data class CopyImage(val file: ArtifactFile) : ArtifactPresentationItem {
    override val files: List<ArtifactFile>
      get() = listOf(file)
  }

  data class CalendarInsert(
    val entry: CalendarEntry,
    val file: ArtifactFile,
  ) : ArtifactPresentationItem {
    override val files: List<ArtifactFile>
      get() = listOf(file)
  }

  data class CalendarDay(
    val dayMillis: Long,
    val file: ArtifactFile,
  ) : ArtifactPresentationItem {
    override val files: List<ArtifactFile>
      get() = listOf(file)
  }

  /** A share URL; it carries no files. */
  data class ShareLink(val url: String) : ArtifactPresentationItem {
    override val files: List<ArtifactFile>
      get() = emptyList()
  }
}
