package life.lifeos.core.artifacts

/** Names of a filter graph's source and sink filters, and the arguments the source is built with. */
internal data class FilterEndpoints(val source: String, val sink: String, val arguments: String)
