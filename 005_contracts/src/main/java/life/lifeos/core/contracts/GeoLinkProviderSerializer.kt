/*
 * Serializes GeoLinkProvider using its raw string and decodes through of, so unlisted strings
 * become Unknown.
 */
package life.lifeos.core.contracts

object GeoLinkProviderSerializer : OpenEnumSerializer<GeoLinkProvider>(
    serialName = "GeoLinkProvider",
    decode = GeoLinkProvider::of,
    rawOf = GeoLinkProvider::raw,
)
