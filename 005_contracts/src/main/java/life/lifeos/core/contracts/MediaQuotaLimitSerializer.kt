package life.lifeos.core.contracts

/** [MediaQuotaLimit] serialisiert in sein Wire-Token. */
public object MediaQuotaLimitSerializer :
    OpenEnumSerializer<MediaQuotaLimit>(
        serialName = "MediaQuotaLimit",
        decode = MediaQuotaLimit::of,
        rawOf = { it.raw },
    )
