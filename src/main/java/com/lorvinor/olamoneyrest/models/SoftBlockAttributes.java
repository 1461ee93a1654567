package com.lorvinor.olamoneyrest.models;

import java.util.HashMap;

/**
 * Soft-block state of the account ("none" when not blocked). The config for the state and the
 * display limit come from the user config; appInfo fills the texts' placeholders.
 */
public class SoftBlockAttributes {
    public String softBlockState;
    public HashMap<String, String> appInfo;
    public int softBlockDisplayLimit;
    public SoftBlockConfig softBlockConfig;
    public SoftBlockUiConfig softBlockUiConfig;
}
