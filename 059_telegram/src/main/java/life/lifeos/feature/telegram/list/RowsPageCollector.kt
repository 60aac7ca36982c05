/*
 * Turns (first visible index, visible count) pairs from a flow into row ranges for the list model,
 * shifting past the leading items.
 */
package life.lifeos.feature.telegram.list

import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.contracts.TelegramDialog

/**
 * Reports each visible window of the list, given as (first visible index, visible item count), to
 * [model] as the range of [rows] on screen; the [offset] leading items (archive, notice) come
 * before the first row.
 */
internal class RowsPageCollector(
    private val model: TelegramListModel,
    private val rows: List<TelegramDialog>,
    private val offset: Int,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (first, count) = value
        // Example: first 1, count 4, offset 2 gives 0 until 3, so rows 0 to 2. First 0, count 1,
        // offset 2 gives the empty range 0 until -1.
        model.seen(rows, (first - offset).coerceAtLeast(0) until first - offset + count)
    }
}
