/*
 * Serializes TaskBoardAccess through its raw string value.
 */
package life.lifeos.core.contracts

/**
 * The parser is TaskBoardAccess.of, which maps unlisted strings to Unknown.
 */
object TaskBoardAccessSerializer : OpenEnumSerializer<TaskBoardAccess>("TaskBoardAccess", TaskBoardAccess::of, { it.raw })
