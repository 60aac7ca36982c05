package life.lifeos.core.designsystem

/**
 * A path-only image reference.
 *
 * Portable [query] parameters are the revision/shape cache key; [Caching]
 * additionally chooses the persistent key and whether bytes may outlive the
 * process.
 */
data class RemoteImageSource(
    val path: String,
    val query: Map<String, String> = emptyMap(),
    val caching: Caching = Caching.Memory,
) {
    val cacheKey: String
        get() {
            // Keys are sorted so maps with equal entries but a different insertion order give one
            // key: {b=2, a=1} on "/x" yields "/x?a=1&b=2". Values are not encoded here.
            val sortedQuery = query.keys.sorted().joinToString("&") { key ->
                "$key=${query[key].orEmpty()}"
            }
            // An empty query yields the bare path, with no trailing "?".
            return if (sortedQuery.isEmpty()) path else "$path?$sortedQuery"
        }

    internal val storageKey: String
        get() = when (val kept = caching) {
            is Caching.Stored -> kept.relativePath
            is Caching.Persistent -> {
                // A revision already present as a query parameter or path
                // segment is part of the portable identity, so it is not
                // appended again.
                val revisionIsAlreadyPart =
                    query.values.contains(kept.revision) ||
                        path.endsWith("/${kept.revision}")
                // For personAvatar("p1", "r7") the cacheKey is "/people/p1/avatar?revision=r7";
                // "r7" is already a query value, so no "@r7" suffix is added.
                if (revisionIsAlreadyPart) cacheKey else "$cacheKey@${kept.revision}"
            }
            Caching.Memory -> cacheKey
        }

    /**
     * Only Memory sources stay off disk; Persistent and Stored both report true.
     */
    internal val keepsOnDisk: Boolean get() = caching !is Caching.Memory

    sealed interface Caching {
        data object Memory : Caching

        data class Persistent(val revision: String) : Caching

        /** Uses [relativePath] directly as the storage key. */
        data class Stored(val relativePath: String) : Caching
    }

    companion object {
        fun personAvatar(personId: String, revision: String): RemoteImageSource =
            RemoteImageSource(
                path = "/people/$personId/avatar",
                query = mapOf("revision" to revision),
                caching = Caching.Persistent(revision)
            )

        fun roomAvatar(roomId: String, revision: String): RemoteImageSource =
            RemoteImageSource(
                path = "/rooms/$roomId/avatar/content",
                query = mapOf("revision" to revision),
                caching = Caching.Persistent(revision)
            )

        fun artifactPreview(roomId: String, artifactId: String): RemoteImageSource =
            RemoteImageSource("/rooms/$roomId/artifacts/$artifactId/preview")

        fun artifactContent(roomId: String, artifactId: String): RemoteImageSource =
            RemoteImageSource("/rooms/$roomId/artifacts/$artifactId/content")
    }
}
