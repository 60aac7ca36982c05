/*
 * Models runtime diagnostic codes as an open set: eleven fixed objects each carry a constant raw
 * string, and Unknown wraps any other string. Lookup in of scans the companion's known list, and
 * the serializer named in the annotation uses of to decode, so an unrecognized value still parses.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Stable runtime diagnosis keys. Unrecognized inputs are retained via [Unknown].
 */
@Serializable(with = RuntimeScopeDiagnosticCodeSerializer::class)
sealed interface RuntimeScopeDiagnosticCode {
    /**
     * Wire string matched by of; if two entries shared one, of would return the earlier in known.
     */
    val raw: String

    data object ImagePullUnavailable : RuntimeScopeDiagnosticCode {
        override val raw = "image_pull_unavailable"
    }

    data object ImageReferenceInvalid : RuntimeScopeDiagnosticCode {
        override val raw = "image_reference_invalid"
    }

    data object ImageManifestNotFound : RuntimeScopeDiagnosticCode {
        override val raw = "image_manifest_not_found"
    }

    data object ImageAccessDenied : RuntimeScopeDiagnosticCode {
        override val raw = "image_access_denied"
    }

    data object ImagePullTransportUnavailable : RuntimeScopeDiagnosticCode {
        override val raw = "image_pull_transport_unavailable"
    }

    data object ContainerCrashLoop : RuntimeScopeDiagnosticCode {
        override val raw = "container_crash_loop"
    }

    data object ContainerOomKilled : RuntimeScopeDiagnosticCode {
        override val raw = "container_oom_killed"
    }

    data object PodUnschedulable : RuntimeScopeDiagnosticCode {
        override val raw = "pod_unschedulable"
    }

    data object PodCreateRefused : RuntimeScopeDiagnosticCode {
        override val raw = "pod_create_refused"
    }

    data object PodNotReady : RuntimeScopeDiagnosticCode {
        override val raw = "pod_not_ready"
    }

    data object ObservationUnavailable : RuntimeScopeDiagnosticCode {
        override val raw = "observation_unavailable"
    }

    /**
     * Holds any unmatched string, e.g. of("disk_full") gives Unknown("disk_full"); Unknown built
     * directly with a known raw is not equal to that object.
     */
    data class Unknown(override val raw: String) : RuntimeScopeDiagnosticCode

    companion object {
        /**
         * A new object left out of this list decodes as Unknown.
         */
        val known: List<RuntimeScopeDiagnosticCode> = listOf(
            ImagePullUnavailable,
            ImageReferenceInvalid,
            ImageManifestNotFound,
            ImageAccessDenied,
            ImagePullTransportUnavailable,
            ContainerCrashLoop,
            ContainerOomKilled,
            PodUnschedulable,
            PodCreateRefused,
            PodNotReady,
            ObservationUnavailable
        )

        /**
         * Exact, case-sensitive match: "pod_not_ready" gives PodNotReady, "Pod_Not_Ready" gives
         * Unknown.
         */
        fun of(raw: String): RuntimeScopeDiagnosticCode =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
