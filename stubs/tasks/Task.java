// Replacement for the store's task type: a result or a failure, set once, handed to each listener,
// including one added after completion.
package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the first result or exception; listeners run on the completing thread, or on the adding
 * thread once complete, unlike the library's Task, which uses the main thread.
 */
public class Task<T> {
    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        return whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public void setResult(T value) {
        complete(value, null);
    }

    public void setException(Exception e) {
        complete(null, e);
    }

    private synchronized Task<T> whenComplete(Runnable call) {
        if (complete) {
            call.run();
        } else {
            pending.add(call);
        }
        return this;
    }

    /** Only the first completion counts. */
    private synchronized void complete(T value, Exception e) {
        if (complete) {
            return;
        }
        complete = true;
        result = value;
        exception = e;
        for (Runnable call : pending) {
            call.run();
        }
        pending.clear();
    }
}
