package com.lorvinor.customer.auth.impl.auth;

public final class R {
    private R() {}
}
