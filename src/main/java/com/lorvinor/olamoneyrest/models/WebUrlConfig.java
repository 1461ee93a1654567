package com.lorvinor.olamoneyrest.models;

/**
 * Web page settings of the user config. The session hands it out, but no caller reads a part of
 * it yet.
 */
public class WebUrlConfig {
}
