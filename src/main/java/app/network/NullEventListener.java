package app.network;

import okhttp3.EventListener;

/**
 * Declares no members of its own and relies entirely on what EventListener provides.
 */
public final class NullEventListener extends EventListener {
}
