package com.zenravan.babymonito.feature.datatransfer.data

/**
 * Thrown when a read-through counter sees more bytes than its limit allows.
 */
class ImportTooLargeException(val bytesRead: Long) : Exception("import payload too large: bytesRead=$bytesRead")
