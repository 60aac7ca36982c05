package life.lifeos.core.contracts

// Tolerant by design — an unknown provider string must not fail decoding.
object OAuthProviderSerializer :
  OpenEnumSerializer<OAuthProvider>(
    name = "OAuthProvider",
    fromRaw = OAuthProvider.Companion::of,
    toRaw = OAuthProvider::raw,
  )
