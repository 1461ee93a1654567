// Stand-in for the Razorpay Custom UI SDK, which no registry serves (only its checkout AAR is
// served): the answer to Razorpay.validateFields().
package com.razorpay;

import java.util.Map;

public interface ValidationListener {
    void onValidationSuccess();

    void onValidationError(Map<String, String> error);
}
