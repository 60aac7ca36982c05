package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * The short format label a chip shows — the way a file manager tags a file
 * by its extension.
 *
 * The extension wins when it reads as one. Otherwise the label comes from the
 * MIME subtype, either through a known mapping or when the subtype itself
 * reads as a short tag. With neither there is no label.
 */
internal object ArtifactFormat {
  /** Plausible as a tag: one to five lowercase letters or digits. */
  private val shortName = Regex("^[a-z0-9]{1,5}$")

  /** MIME subtypes that are not themselves the format a file manager would show. */
  private val bySubtype =
      mapOf(
          "quicktime" to "mov",
          "x-m4v" to "m4v",
          "tab-separated-values" to "tsv",
          "x-matroska" to "mkv",
      )

  /** The chip label for this file, or null when it has nothing to show. */
  fun label(artifact: RoomArtifact): String? {
    val extension = ArtifactFileKind.fileExtension(artifact.name)
    // An extension that is uppercase, longer than five characters or has other symbols does not
    // count, and the MIME decides instead.
    if (extension.matches(shortName)) return extension.uppercase()
    // A MIME with no slash yields an empty subtype, which matches nothing, so the label is null.
    val subtype = ArtifactMime.canonical(artifact.mime).substringAfter('/', "")
    // The mapping comes first because subtypes like "quicktime" would fail the short-name test.
    return (bySubtype[subtype] ?: subtype.takeIf { it.matches(shortName) })?.uppercase()
  }
}
