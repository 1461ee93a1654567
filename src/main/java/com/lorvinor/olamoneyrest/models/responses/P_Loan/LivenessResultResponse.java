package com.lorvinor.olamoneyrest.models.responses.P_Loan;

import java.io.Serializable;

/**
 * Held by the upload responses; no caller reads a field of it.
 */
@SuppressWarnings("unused")
public class LivenessResultResponse implements Serializable {
}
