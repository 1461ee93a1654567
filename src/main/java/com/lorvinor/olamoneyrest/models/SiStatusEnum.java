package com.lorvinor.olamoneyrest.models;

/**
 * Standing instruction status. Gson and the session preference map it by name.
 */
public enum SiStatusEnum {
    none,
    enabled,
    accepted,
    active,
    inactive
}
