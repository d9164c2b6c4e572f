// Stand-in for the Flutter embedding (the plug-in's host), written from this project's callers; not Flutter's code.
package io.flutter.plugin.common;

/**
 * The engine's side of the channels. In this stand-in the calls travel as Java objects (the values
 * StandardMethodCodec would decode), not as encoded bytes.
 */
public interface BinaryMessenger {

    /** A queue whose handlers run off the main thread, one call after another. */
    TaskQueue makeBackgroundTaskQueue();

    /** Sets (or, with null, removes) the handler of a channel's calls, run on taskQueue. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler, TaskQueue taskQueue);

    interface TaskQueue {
    }
}
