package com.lorvinor.olamoneyrest.models.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * In-app update state: 100 available for download, 101 downloaded and ready to install, 102
 * flexible download running, 105 install started.
 */
@IntDef({100, 101, 102, 105})
@Retention(RetentionPolicy.SOURCE)
public @interface InAppUpdateStatus {
}
