package life.lifeos.core.contracts

/** Open serializer keyed by [TaskBoardMode.raw]. */
object TaskBoardModeSerializer : OpenEnumSerializer<TaskBoardMode>("TaskBoardMode", TaskBoardMode::of, { it.raw })
