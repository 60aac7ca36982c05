/*
 * Rows a deferred action targets, with titles keyed by id; every kind except Clear hides them.
 */
package life.lifeos.core.featurekit

class DeferredRows(
    val place: String,
    val titles: Map<String, String>,
    val kind: Kind = Kind.Hide,
) {
    val ids: Set<String> get() = titles.keys

    val hides: Boolean get() = kind != Kind.Clear

    enum class Kind { Hide, Archive, Clear }
}
