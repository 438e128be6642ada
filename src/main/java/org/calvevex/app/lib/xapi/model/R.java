package org.calvevex.app.lib.xapi.model;

public final class R {
    private R() {}
}
