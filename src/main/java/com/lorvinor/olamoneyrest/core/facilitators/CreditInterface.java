/*
 * Single-method callback that receives an int item count.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

public interface CreditInterface {
    void onItem(int itemCount);
}
