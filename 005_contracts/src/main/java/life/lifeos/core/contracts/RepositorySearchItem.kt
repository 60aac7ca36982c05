/*
 * Serializable search hit that pairs a resource and title with an optional code location, excerpt
 * and native URL.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes null optionals explicitly rather than omitting them.
 */
@Serializable
data class RepositorySearchItem(
    @EncodeDefault
    val code: RepositoryCodeLocation? = null,
    @EncodeDefault
    val excerpt: String? = null,
    @EncodeDefault
    val nativeUrl: String? = null,
    val resource: RepositoryResourceRef,
    val title: String,
)
