package life.lifeos.core.artifacts

/** A playback clock. */
interface MediaClock {
  /** Current position in milliseconds. */
  fun positionMillis(): Long

  /** Moves the clock to [millis]. */
  fun reset(millis: Long)

  /** Sets the rate the clock runs at. */
  fun rate(rate: Float)

  /** Stops the clock. */
  fun pause()

  /** Starts the clock again. */
  fun resume()
}
