/*
 * Sorts an artifact as playable audio or not, using its canonical mime type or its file extension.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

// Whether an artifact's mime type or file extension is one the audio player takes.
internal enum class AudioRoute {
    Supported,
    Unsupported,
    ;

    companion object {
        fun of(artifact: RoomArtifact): AudioRoute {
            // Either match is enough, so a file named clip.mp3 with an unlisted mime type is still
            // Supported.
            val known = ArtifactMime.canonical(artifact.mime) in mimes ||
                ArtifactFileKind.fileExtension(artifact.name) in extensions
            return if (known) Supported else Unsupported
        }

        private val mimes =
            setOf(
                "audio/mpeg",
                "audio/mp3",
                "audio/mp4",
                "audio/x-m4a",
                "audio/m4a",
                "audio/aac",
                "audio/wav",
                "audio/x-wav",
                "audio/wave",
                "audio/flac",
                "audio/x-flac",
                "audio/webm",
                "audio/ogg",
                "audio/opus",
                "application/ogg",
                "audio/amr",
                "audio/3gpp",
            )
        /**
         * These extensions are compared by exact set membership with
         * ArtifactFileKind.fileExtension of the name. An unlisted extension leaves the decision to
         * the mime check alone.
         */
        private val extensions =
            setOf("mp3", "m4a", "aac", "wav", "flac", "webm", "ogg", "oga", "opus", "amr", "3gp")
    }
}
