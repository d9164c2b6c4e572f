// Stand-in for the Flutter embedding (the plug-in's host), written from this project's callers; not Flutter's code.
package io.flutter.plugin.common;

import java.util.Map;

/**
 * A call from Dart: the method's name and its arguments (a map of name to value).
 */
public class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, cast to what the caller assigns it to; null without arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
