/*
 * Lets the tests drive a FlutterPlugin under Robolectric without a Flutter engine. attach gives
 * the plug-in a FlutterPluginBinding whose messenger is this object, so the handler the plug-in
 * registers goes into handlers, keyed by channel name. invoke runs that handler on one background
 * thread while the calling thread waits. An error reply, a thrown exception or a timeout each
 * become an AssertionError for the caller. detach must come last, because it shuts down the
 * background queue.
 */
package mediaencoder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The host's part, for the tests and the example under Robolectric: an engine that attaches a
 * plug-in and sends it method calls as Dart would, on a background task queue, then runs the main
 * looper (where the plug-in replies) until the reply arrives.
 */
class StandInEngine implements BinaryMessenger {

    /**
     * A single thread, so calls run one at a time in the order they were sent.
     */
    private final ExecutorService backgroundQueue = Executors.newSingleThreadExecutor();
    /**
     * invoke reads this map and setMessageHandler writes it, both under this object's lock.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    StandInEngine(Context applicationContext) {
        binding = new FlutterPlugin.FlutterPluginBinding(applicationContext, this);
    }

    void attach(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(binding);
    }

    void detach(FlutterPlugin plugin) {
        plugin.onDetachedFromEngine(binding);
        backgroundQueue.shutdown();
    }

    @Override
    public TaskQueue makeBackgroundTaskQueue() {
        // The returned queue is empty, and setMessageHandler ignores it, so every handler runs on
        // backgroundQueue.
        return new TaskQueue() {
        };
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler, TaskQueue taskQueue) {
        // A null handler unregisters the channel.
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Sends the call and returns the plug-in's reply; fails after timeoutMs without one. */
    Object invoke(String channel, String method, Map<String, Object> arguments, long timeoutMs) throws Exception {
        final MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            throw new IllegalStateException("no handler on channel " + channel);
        }
        // The result is wrapped in a one-element array, so a success(null) still counts as a reply
        // and differs from no reply yet.
        final AtomicReference<Object[]> reply = new AtomicReference<>();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        backgroundQueue.execute(() -> {
            try {
                handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply.set(new Object[]{result});
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        // An error reply becomes a failure, and the caller sees an AssertionError
                        // with the code and message instead of a result.
                        failure.set(new AssertionError(method + " replied " + errorCode + ": " + errorMessage));
                    }
                });
            } catch (Throwable t) {
                // Anything the handler throws on the background thread is passed on to the waiting
                // caller.
                failure.set(t);
            }
        });

        long deadline = System.currentTimeMillis() + timeoutMs;
        while (reply.get() == null) {
            // Failures are checked only while no reply has come, and before the deadline.
            if (failure.get() != null) {
                throw new AssertionError(method + " threw", failure.get());
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no reply to " + method + " in " + timeoutMs + " ms");
            }
            // Idling the main looper runs whatever the plug-in posted to the main thread,
            // including its replies. The 5 ms sleep keeps the wait from spinning.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return reply.get()[0];
    }
}
