package com.lorvinor.olamoneyrest.models;

import java.io.Serializable;

/**
 * Length limits and whether an operator input field must be filled.
 */
public class Options implements Serializable {
    public int maxLength;
    public int minLength;
    public boolean mandatory;
}
