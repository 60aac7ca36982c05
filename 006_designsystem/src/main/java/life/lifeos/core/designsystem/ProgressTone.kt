/*
 * Selects ProgressBar's fill; Media also changes its track and height.
 */
package life.lifeos.core.designsystem

enum class ProgressTone {
    Default,
    Media,
    Success
}
