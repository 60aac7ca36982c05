/*
 * Declares the two playback roles, Shared and Inline.
 */
package life.lifeos.core.artifacts

enum class PlaybackRole { Shared, Inline }
