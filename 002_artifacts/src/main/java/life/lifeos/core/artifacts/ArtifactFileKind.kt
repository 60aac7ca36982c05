/*
 * Classifies an artifact into a kind from its MIME type or file name, and gives each kind an icon
 * and an i18n label key. `of` tries a MIME table keyed by the canonical MIME first, then an
 * extension table keyed by `fileExtension`, and falls back to Generic.
 */
package life.lifeos.core.artifacts

import java.util.Locale

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey

/**
 * "What kind of file is this" — picks the icon and kind label for an artifact.
 */
enum class ArtifactFileKind(val rawValue: String) {
  /**
   * rawValue is the suffix of the label key, so Pdf reads "conversationArtifacts.kind.pdf";
   * renaming it changes which string is looked up.
   */
  Pdf("pdf"),
  Document("document"),
  Spreadsheet("spreadsheet"),
  Presentation("presentation"),
  Archive("archive"),
  Text("text"),
  Code("code"),
  Image("image"),
  Video("video"),
  Audio("audio"),
  Html("html"),
  Generic("generic"),
  ;

  /** Icon for this kind. */
  val icon: IconName
    get() = when (this) {
      Pdf -> IconName.FILE_PDF
      Document -> IconName.DOCUMENT
      Spreadsheet -> IconName.LAYOUT_GRID
      Presentation -> IconName.FILE_SLIDES
      Archive -> IconName.FILE_ARCHIVE
      Text -> IconName.FILE_TEXT
      Code, Html -> IconName.FILE_CODE
      Image -> IconName.IMAGE
      Video -> IconName.FILE_VIDEO
      Audio -> IconName.FILE_AUDIO
      // Generic reuses the Document icon, just as Code and Html share one.
      Generic -> IconName.DOCUMENT
    }

  /** i18n key for the kind label. */
  val labelKey: StringKey
    get() = StringKey("conversationArtifacts.kind.$rawValue")

  companion object {
    // Keys must match the form ArtifactMime.canonical returns, because `of` only looks up the
    // canonical MIME.
    private val byMime: Map<String, ArtifactFileKind> = mapOf(
      "application/pdf" to Pdf,
      "text/plain" to Text,
      "text/markdown" to Text,
      "text/html" to Html,
      "application/json" to Code,
      "application/x-ndjson" to Code,
      "image/png" to Image,
      "image/jpeg" to Image,
      "image/gif" to Image,
      "image/webp" to Image,
      "video/mp4" to Video,
      "video/webm" to Video,
      "audio/webm" to Audio,
      "audio/ogg" to Audio,
      "audio/wav" to Audio,
      "audio/mpeg" to Audio,
      "audio/mp4" to Audio,
    )

    // Keys are lowercase to match what fileExtension returns.
    private val byExtension: Map<String, ArtifactFileKind> = buildMap {
      put("pdf", Pdf)
      for (e in listOf("doc", "docx", "odt", "rtf")) put(e, Document)
      for (e in listOf("xls", "xlsx", "ods", "csv")) put(e, Spreadsheet)
      for (e in listOf("ppt", "pptx", "odp", "key")) put(e, Presentation)
      for (e in listOf("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz")) put(e, Archive)
      for (e in listOf("txt", "md", "log")) put(e, Text)
      val code = "json ts tsx js jsx mjs cjs py rb go rs java kt kts swift c h cpp hpp cs php " +
        "sh bash zsh sql yaml yml toml ini xml css scss vue svelte"
      // The list is split on single spaces, so each word becomes one Code extension.
      for (e in code.split(' ')) put(e, Code)
    }

    /**
     * Classify an artifact by its canonical MIME, falling back to the file extension,
     * then to [Generic].
     */
    fun of(name: String, mime: String): ArtifactFileKind =
      byMime[ArtifactMime.canonical(mime)]
        ?: byExtension[fileExtension(name)]
        ?: Generic

    /** Lowercased extension of [name] (empty when there isn't one). */
    fun fileExtension(name: String): String {
      // Uses the last non-empty path segment, so "docs/report.PDF/" is read as "report.PDF".
      val base = name.split('/').lastOrNull { it.isNotEmpty() } ?: name
      val dot = base.lastIndexOf('.')
      // A dot at index 0, as in ".bashrc", or no dot at all means no extension.
      if (dot <= 0) return ""
      // Locale.ROOT keeps lowercasing the same on every device locale.
      return base.substring(dot + 1).lowercase(Locale.ROOT)
    }
  }
}
