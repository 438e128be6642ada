package org.calvevex.app.dataloadstate;

public final class R {
    private R() {}
}
