package life.lifeos.core.webisland

/** What [DocxFiles] found under an address, and its MIME type. */
class DocxFile(
  val bytes: ByteArray,
  val mime: String,
)
