// Stand-in for the Flutter embedding (the plug-in's host), written from this project's callers; not Flutter's code.
package io.flutter.plugin.common;

/**
 * The codec of a method channel. In this stand-in nothing is encoded: calls and replies pass as
 * the Java values the codec produces (Map, List, byte[], Integer or Long by size, Boolean, String).
 */
public final class StandardMethodCodec {

    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private StandardMethodCodec() {
    }
}
