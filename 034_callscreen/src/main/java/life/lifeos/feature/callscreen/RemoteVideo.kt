package life.lifeos.feature.callscreen

/**
 * What the far end is showing the call with: nothing beyond voice, a
 * camera video track, or a screen share.
 */
enum class RemoteVideo {
  /**
   * Reordering these entries changes their ordinal values, so append new ones last.
   */
  None,
  Camera,
  Screen,
}
