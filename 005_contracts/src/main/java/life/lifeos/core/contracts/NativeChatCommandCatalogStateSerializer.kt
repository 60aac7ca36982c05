/*
 * Chooses the catalog state from the "availability" value: "ready" goes through the ready class's
 * generated serializer, and "unavailable" maps to the single object.
 */
package life.lifeos.core.contracts

object NativeChatCommandCatalogStateSerializer : DiscriminatedUnionSerializer<NativeChatCommandCatalogState>(
    serialName = "NativeChatCommandCatalogState",
    discriminator = "availability",
    variants = listOf<UnionVariant<out NativeChatCommandCatalogState>>(
        UnionVariant.payload("ready", NativeChatCommandCatalogStateReady::class, NativeChatCommandCatalogStateReady.serializer()),
        UnionVariant.singleton("unavailable", NativeChatCommandCatalogState.Unavailable),
    ),
    // Unrecognised discriminators are kept as raw JSON so they round-trip unchanged.
    unknown = NativeChatCommandCatalogState::Unknown,
    unknownRaw = { (it as? NativeChatCommandCatalogState.Unknown)?.raw },
)
