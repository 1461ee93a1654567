package com.lorvinor.olamoneyrest.models.responses;

/**
 * Parsed and handed on as a whole; no caller reads a field of it.
 */
public class BannerListResponse {
}
