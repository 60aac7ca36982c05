/*
 * Describes one repository release as a serializable value, carrying its assets, tag, title, link
 * and optional notes and publish time.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes body and publishedAt be written out as null when unset, instead of being
 * left out.
 */
@Serializable
data class RepositoryRelease(
    val assets: List<RepositoryReleaseAsset>,
    @EncodeDefault val body: String? = null,
    val id: String,
    val nativeUrl: String,
    val prerelease: Boolean,
    @EncodeDefault val publishedAt: String? = null,
    val tag: String,
    val title: String,
)
