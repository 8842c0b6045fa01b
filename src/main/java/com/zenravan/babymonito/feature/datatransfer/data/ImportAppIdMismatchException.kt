package com.zenravan.babymonito.feature.datatransfer.data

/** appId mismatch between the export and the current app. */
class ImportAppIdMismatchException(val exportAppId: String, val currentAppId: String) :
    Exception("appId mismatch export=$exportAppId current=$currentAppId")
