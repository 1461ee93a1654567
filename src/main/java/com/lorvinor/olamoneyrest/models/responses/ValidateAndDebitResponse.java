package com.lorvinor.olamoneyrest.models.responses;

/**
 * Only its arrival is checked; no caller reads a field of it.
 */
public class ValidateAndDebitResponse {
}
