package life.lifeos.core.contracts

/**
 * Round-trips any string, because of(s).raw equals s for known and Unknown values alike.
 */
public object FileProviderSerializer :
    OpenEnumSerializer<FileProvider>(
        name = "FileProvider",
        fromRaw = FileProvider::of,
        toRaw = { it.raw },
    )
