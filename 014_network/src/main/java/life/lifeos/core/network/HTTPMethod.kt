package life.lifeos.core.network

/** HTTP request verb. */
enum class HTTPMethod(val rawValue: String) {
    Get("GET"),
    Post("POST"),
    Put("PUT"),
    /**
     * Patch, like Post, is neither safe nor idempotent.
     */
    Patch("PATCH"),
    Delete("DELETE");

    /** Read-only verbs; only Get. */
    val isSafe: Boolean get() = this == Get

    /** Verbs whose repetition has the same effect as a single request. */
    val isIdempotent: Boolean get() = this == Get || this == Put || this == Delete
}
