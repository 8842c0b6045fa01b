package com.zenravan.babymonito.feature.datatransfer.data

/** Plaintext size exceeds the 20 MiB ceiling. */
class ExportTooLargeException(val plaintextSize: Int) :
    Exception("Plaintext size $plaintextSize exceeds 20971520")
