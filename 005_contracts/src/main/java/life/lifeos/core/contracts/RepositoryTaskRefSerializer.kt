package life.lifeos.core.contracts

/** Unknown `kind` values via [RepositoryTaskRef.Unknown]. */
public object RepositoryTaskRefSerializer : DiscriminatedUnionSerializer<RepositoryTaskRef>(
  "RepositoryTaskRef",
  "kind",
  listOf(
    UnionVariant.payload("lifeos", RepositoryTaskRefLifeos::class, RepositoryTaskRefLifeos.serializer()),
    UnionVariant.payload("external", RepositoryTaskRefExternal::class, RepositoryTaskRefExternal.serializer()),
  ),
  { RepositoryTaskRef.Unknown(it) },
  { (it as? RepositoryTaskRef.Unknown)?.raw },
)
