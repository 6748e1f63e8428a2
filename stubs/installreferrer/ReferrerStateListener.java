// Replacement for the install-referrer library's listener: the connection's status, and its loss.
package installreferrer;

public interface ReferrerStateListener {
    void onStatus(int status);

    void onDisconnected();
}
