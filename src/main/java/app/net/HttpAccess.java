package app.net;

import resolver.ImageResolver;

/**
 * The engine's name for the HTTP access; it is the ImageResolver the parsed items download with.
 */
public interface HttpAccess extends ImageResolver {
}
