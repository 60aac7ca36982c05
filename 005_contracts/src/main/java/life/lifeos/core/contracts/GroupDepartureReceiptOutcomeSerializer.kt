package life.lifeos.core.contracts

/** Round-trips [GroupDepartureReceiptOutcome] as its raw wire string. */
public object GroupDepartureReceiptOutcomeSerializer : OpenEnumSerializer<GroupDepartureReceiptOutcome>(
    serialName = "GroupDepartureReceiptOutcome",
    decode = GroupDepartureReceiptOutcome::of,
    rawOf = { it.raw },
)
