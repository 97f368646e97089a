package com.belveria.tracking;

public final class R {
    private R() {}
}
