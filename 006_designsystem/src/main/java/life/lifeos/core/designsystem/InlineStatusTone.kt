/*
 * Lists the tones that InlineStatusLook.of maps to colors and an icon.
 */
package life.lifeos.core.designsystem

enum class InlineStatusTone { Loading, Info, Notice, Status, Warning, Error }
