/*
 * Empty marker type that RemoteVideoTrack implements as a renderable track.
 */
package life.lifeos.core.livekitmedia

interface RenderableTrack
