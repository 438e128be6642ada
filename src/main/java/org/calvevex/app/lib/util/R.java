package org.calvevex.app.lib.util;

public final class R {
    private R() {}
}
