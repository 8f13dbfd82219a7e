package app.network;

import ua.a0_2;

/**
 * Declares no members of its own and relies entirely on what a0_2 provides.
 */
public final class NullEventListener implements a0_2 {
}
