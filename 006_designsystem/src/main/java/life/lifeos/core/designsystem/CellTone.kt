/*
 * Enumerates five fixed tone choices; declaration order sets each one's ordinal.
 */
package life.lifeos.core.designsystem

enum class CellTone { Plain, Status, Success, Danger, Muted }
