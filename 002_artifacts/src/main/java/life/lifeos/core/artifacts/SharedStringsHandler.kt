package life.lifeos.core.artifacts

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * Collects the shared strings a sheet references, by index, in one pass.
 *
 * Only the indices asked for are kept; text of the others is skipped.
 */
internal class SharedStringsHandler(private val needed: Set<Int>) : DefaultHandler() {

  val found = mutableMapOf<Int, String>()

  /**
   * Counts `si` elements in document order, so the first becomes index 0.
   */
  private var index = -1
  private val run = RunText()

  override fun startElement(uri: String?, localName: String?, qName: String, attributes: Attributes) {
    val tag = qName.localName
    if (tag == "si") {
      index += 1
    } else if (index in needed) {
      run.start(tag)
    }
  }

  override fun endElement(uri: String?, localName: String?, qName: String) {
    val tag = qName.localName
    if (index !in needed) return
    // Closing `si` stores the text gathered for that index; other closing tags only end a run.
    if (tag == "si") found[index] = run.drain() else run.end(tag)
  }

  override fun characters(ch: CharArray, start: Int, length: Int) {
    if (index in needed) run.take(ch, start, length)
  }
}
