package life.lifeos.core.designsystem.components.chat

/**
 * Where one item sits inside a run of consecutive related items.
 */
enum class SeriesPosition {
    Single,
    First,
    Middle,
    Last,
    ;

    /** True when the run starts at this item. */
    val opens: Boolean get() = this == Single || this == First

    /** True when the run ends at this item. */
    val closes: Boolean get() = this == Single || this == Last

    companion object {
        /**
         * Classifies each member of [items]. [continues] decides whether two
         * *member* items belong to one run; a non-member breaks the run and
         * gets null.
         */
        fun <T> of(
            items: List<T>,
            member: (T) -> Boolean,
            continues: (earlier: T, later: T) -> Boolean,
        ): List<SeriesPosition?> = items.mapIndexed { index, item ->
            if (!member(item)) return@mapIndexed null
            // A missing neighbour at either end of the list never joins, so the first and last
            // items always open and close a run.
            val opens = !joins(items.getOrNull(index - 1), item, member, continues)
            val closes = !joins(item, items.getOrNull(index + 1), member, continues)
            // Three continuing members give First, Middle, Last; a lone member gives Single.
            when {
                opens && closes -> Single
                opens -> First
                closes -> Last
                else -> Middle
            }
        }

        /**
         * continues is only asked about two members, so a non-member neighbour always splits the
         * run.
         */
        private fun <T> joins(
            earlier: T?,
            later: T?,
            member: (T) -> Boolean,
            continues: (earlier: T, later: T) -> Boolean,
        ): Boolean =
            earlier != null && later != null &&
                member(earlier) && member(later) && continues(earlier, later)
    }
}
