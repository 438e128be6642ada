package org.calvevex.app.lib.serializers;

public final class R {
    private R() {}
}
