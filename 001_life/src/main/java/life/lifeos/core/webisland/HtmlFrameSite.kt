/*
 * Holds a page bundle as a map from slash-separated relative path to file, plus the path of the
 * entry page. single wraps one HTML document as index.html. of reads every regular file under the
 * bundle root, at most eight levels deep, into memory and gives each a MIME type from mimeOf.
 */
package life.lifeos.core.webisland

import java.io.File
import java.net.URLConnection

class HtmlFrameSite(val files: Map<String, HtmlFrameFile>, val index: String) {
  companion object {
    const val INDEX = "index.html"
    const val HTML_MIME = "text/html"
    private const val MAX_DEPTH = 8

    fun single(html: ByteArray) =
      HtmlFrameSite(mapOf(INDEX to HtmlFrameFile(INDEX, HTML_MIME, html)), INDEX)

    fun of(bundle: OfflineBundle): HtmlFrameSite {
      val files =
        bundle.root
          .walkTopDown()
          .maxDepth(MAX_DEPTH)
          .filter(File::isFile)
          .map { file ->
            val path = file.relativeTo(bundle.root).invariantSeparatorsPath
            HtmlFrameFile(path, mimeOf(path), file.readBytes())
          }.associateBy(HtmlFrameFile::path)
      return HtmlFrameSite(files, bundle.index.relativeTo(bundle.root).invariantSeparatorsPath)
    }

    fun mimeOf(path: String): String =
      when (path.substringAfterLast('.', "").lowercase()) {
        "avif" -> "image/avif"
        "css" -> "text/css"
        "html", "htm" -> HTML_MIME
        "webp" -> "image/webp"
        "woff2" -> "font/woff2"
        else -> URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"
      }
  }
}
