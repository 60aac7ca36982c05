package life.lifeos.core.contracts

/** String-backed, open serializer for [AppNavigateRefusal]. */
object AppNavigateRefusalSerializer : OpenEnumSerializer<AppNavigateRefusal>(
    "AppNavigateRefusal",
    AppNavigateRefusal::of,
    { it.raw },
)
