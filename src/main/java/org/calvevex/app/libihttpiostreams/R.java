package org.calvevex.app.libihttpiostreams;

public final class R {
    private R() {}
}
