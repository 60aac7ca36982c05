package life.lifeos.core.artifacts

/** The largest unit a [UiRelativeSpan] resolved to. */
enum class UiRelativeUnit { Second, Minute, Hour, Day, Week, Month, Year }
