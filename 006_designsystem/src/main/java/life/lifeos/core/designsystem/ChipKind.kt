/*
 * Names the two kinds a chip can take, Plain or Filter.
 */
package life.lifeos.core.designsystem

/**
 * Declaration order gives Plain ordinal 0 and Filter ordinal 1.
 */
enum class ChipKind { Plain, Filter }
