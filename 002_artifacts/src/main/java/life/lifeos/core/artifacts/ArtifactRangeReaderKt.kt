@file:JvmName("ArtifactRangeReaderKt")

package life.lifeos.core.artifacts

import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.artifactBytes
import life.lifeos.core.sync.rangedBytes

/** The one dispatch point between the two kinds of stream. */
internal suspend fun MessengerApi.rangeOf(
    stream: PlayableStream,
    range: String,
): HTTPResponse = when (stream) {
    is ArtifactStream -> artifactBytes(stream.roomId, stream.artifact.id, range)
    is PathStream -> rangedBytes(stream.path, range)
}
