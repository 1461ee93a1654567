package com.lorvinor.olamoneyrest.models.responses.P_Loan;

import java.io.Serializable;
import java.util.List;

/**
 * Error sheet shown after a failed selfie upload.
 */
@SuppressWarnings("unused")
public class BottomSheetResponse implements Serializable {

    private String name;
    private String desc;
    /**
     * One line per hint.
     */
    private List<String> value;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getValue() {
        return value;
    }
}
