package life.lifeos.core.contracts

// Tolerant by design — an unknown provider string must not fail decoding.
object OAuthProviderSerializer :
  OpenEnumSerializer<OAuthProvider>(
    serialName = "OAuthProvider",
    decode = OAuthProvider.Companion::of,
    rawOf = OAuthProvider::raw,
  )
