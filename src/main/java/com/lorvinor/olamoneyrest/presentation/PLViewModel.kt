package com.lorvinor.olamoneyrest.presentation

/**
 * Compile-time constant, inlined wherever it is referenced.
 */
const val STATUS_FAILED = "FAILED"
