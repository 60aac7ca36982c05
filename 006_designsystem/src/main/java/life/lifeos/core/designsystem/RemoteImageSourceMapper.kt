package life.lifeos.core.designsystem

import coil3.map.Mapper
import coil3.request.Options
import java.net.URLEncoder

/** Resolves a [RemoteImageSource] against a base URL. The model stays path-only. */
class RemoteImageSourceMapper(baseUrl: String) : Mapper<RemoteImageSource, String> {

    /**
     * Trailing slashes are dropped because every factory path starts with "/", so joining never
     * yields "//".
     */
    private val base: String = baseUrl.trimEnd('/')

    override fun map(data: RemoteImageSource, options: Options): String = url(data)

    fun url(source: RemoteImageSource): String {
        // Same key order as cacheKey, but keys and values are percent-encoded here.
        val sortedQuery = source.query.keys.sorted().joinToString("&") { key ->
            val encodedKey = encode(key)
            val encodedValue = encode(source.query[key].orEmpty())
            "$encodedKey=$encodedValue"
        }
        return if (sortedQuery.isEmpty()) base + source.path else base + source.path + "?" + sortedQuery
    }

    // `URLEncoder` encodes spaces as +; they are written as %20 instead.
    private fun encode(value: String): String =
        URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")
}
