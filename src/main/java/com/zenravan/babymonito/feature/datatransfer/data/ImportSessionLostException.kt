package com.zenravan.babymonito.feature.datatransfer.data

/** Session expired or already consumed. */
class ImportSessionLostException(val previewToken: String) :
    Exception("Preview session expired or already consumed: $previewToken")
