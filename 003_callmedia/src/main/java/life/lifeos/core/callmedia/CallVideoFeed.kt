package life.lifeos.core.callmedia

/**
 * A live video track, in whatever form the platform renders.
 */
public interface CallVideoFeed
