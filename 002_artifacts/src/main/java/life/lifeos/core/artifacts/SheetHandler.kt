package life.lifeos.core.artifacts

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * Walks one sheet, keeps the first rows, and counts past them.
 *
 * References are what place a cell — a column left blank shifts nothing.
 */
internal class SheetHandler(private val keep: Int) : DefaultHandler() {

  private val kept = mutableListOf<List<RawCell>>()
  private val row = mutableListOf<RawCell>()
  private val value = StringBuilder()
  private val inline = RunText()

  private var records = 0
  private var width = 0

  private var column = -1
  private var rowNumber = -1
  private var cellRow = -1
  private var type: String? = null
  private var style: Int? = null
  private var inValue = false
  private var inInline = false

  fun grid(): XlsxGrid = XlsxGrid(kept, records, width)

  override fun startElement(uri: String?, localName: String?, qName: String, attributes: Attributes) {
    val tag = qName.localName
    when (tag) {
      "row" -> startRow(attributes)
      "c" -> startCell(attributes)
      "v" -> inValue = true
      "is" -> inInline = true
      else -> if (inInline) inline.start(tag)
    }
  }

  override fun endElement(uri: String?, localName: String?, qName: String) {
    val tag = qName.localName
    when (tag) {
      "row" -> endRow()
      "c" -> endCell()
      "v" -> inValue = false
      "is" -> inInline = false
      else -> if (inInline) inline.end(tag)
    }
  }

  override fun characters(ch: CharArray, start: Int, length: Int) {
    if (inInline) inline.take(ch, start, length)
    if (!inValue) return
    // A cell value is capped at 1000 characters.
    @Suppress("MagicNumber")
    val room = 1_000 - value.length
    if (room > 0) value.append(ch, start, minOf(room, length))
  }

  private fun startRow(attributes: Attributes) {
    val number = attributes.named("r")?.toIntOrNull()
    // `r` is one-based, so r="5" gives 4; without it, the row follows the highest row seen so far.
    rowNumber = if (number != null) number - 1 else maxOf(rowNumber, cellRow) + 1
    column = -1
  }

  private fun startCell(attributes: Attributes) {
    val reference = attributes.named("r")
    // References such as "B12" win over the row's number; a cell without one inherits it.
    val cellRow = reference?.let(::rowOf) ?: rowNumber
    // A missing `<row>` element or a stray reference must not fuse two lines into one.
    if (cellRow != this.cellRow) {
      endRow()
      this.cellRow = cellRow
      column = -1
    }
    // Without a reference, the cell sits just right of the previous one.
    column = reference?.let(::columnOf) ?: (column + 1)
    type = attributes.named("t")
    style = attributes.named("s")?.toIntOrNull()
    value.clear()
  }

  private fun endCell() {
    // Drained on every cell so inline text never carries into the next cell.
    val inlineText = inline.drain()
    val text = if (type == "inlineStr") inlineText else value.toString()
    // Empty cells and cells outside the first 256 columns are not content.
    if (text.isEmpty() || column !in 0 until 256) return
    row.add(RawCell(column, type, style, text))
  }

  private fun endRow() {
    if (row.isEmpty()) return
    records += 1
    if (kept.size <= keep) {
      // Copied: `clear()` below must not reach a row the grid already hands out.
      kept.add(row.toList())
      // One past the highest column of the rows kept: cells in columns 0 and 3 give a width of 4.
      width = maxOf(width, row.maxOf { it.column } + 1)
    }
    row.clear()
  }

  /**
   * "B12" gives 11; a missing or zero number gives null, and the row's number is used instead.
   */
  private fun rowOf(reference: String): Int? =
    reference.dropWhile { it in 'A'..'Z' }.toIntOrNull()?.takeIf { it > 0 }?.minus(1)

  private fun columnOf(reference: String): Int? {
    val letters = reference.takeWhile { it in 'A'..'Z' }
    if (letters.isEmpty() || letters.length > MAX_LETTERS) return null
    // Letters are read as base-26 digits, A being 1; the result is zero-based.
    return letters.fold(0) { acc, c -> acc * LETTERS + (c - 'A' + 1) } - 1
  }

  private companion object {
    const val LETTERS = 26
    const val MAX_LETTERS = 3
  }
}
