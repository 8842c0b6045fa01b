package com.zenravan.babymonito.feature.datatransfer.data

import java.io.IOException

/**
 * Thrown when a `.bam` file has a format problem (corrupt header, wrong
 * magic, unsupported version, out-of-range KDF parameters). Carries a
 * [reason] code.
 */
internal class BamFormatException(val reason: String) : IOException(reason)
