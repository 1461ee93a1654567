package com.lorvinor.olamoneyrest.models.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The type a scanned QR code carries picks the payee kind, whatever its case. */
public class QRMerchantEnumTest {

    @Test
    public void serverTypeMatchesIgnoringCaseAndUnknownIsNull() {
        assertEquals(QRMerchantEnum.p2mMerchant, QRMerchantEnum.getMerchantEnum("P2MMERCHANT"));
        assertEquals(QRMerchantEnum.p2pUser, QRMerchantEnum.getMerchantEnum("p2pUser"));
        assertNull(QRMerchantEnum.getMerchantEnum("bank"));
        assertNull(QRMerchantEnum.getMerchantEnum(null));
    }
}
