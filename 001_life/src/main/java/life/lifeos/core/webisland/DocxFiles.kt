package life.lifeos.core.webisland

/** Serves the conversion page and the one file it converts. */
class DocxFiles(
  private val page: ByteArray,
  private val document: ByteArray,
) {

  /** What `url` points to, or nothing. */
  fun of(url: String): DocxFile? = if (url == START_URL) {
    DocxFile(page, "text/html")
  } else if (url == START_URL + DOCUMENT) {
    DocxFile(document, "application/octet-stream")
  } else {
    null
  }

  companion object {
    // The page's address, and the document's name relative to it.
    const val START_URL = "${DocxPage.ORIGIN}/"
    const val DOCUMENT = "document.docx"
  }
}
