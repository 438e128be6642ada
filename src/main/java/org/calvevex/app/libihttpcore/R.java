package org.calvevex.app.libihttpcore;

public final class R {
    private R() {}
}
