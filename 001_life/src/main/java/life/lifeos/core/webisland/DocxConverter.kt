package life.lifeos.core.webisland

/** Turns a Word document into HTML. */
fun interface DocxConverter {
  suspend fun html(docx: ByteArray): String
}
