/*
 * Contract: report whether a host is supported, and build its Callback array.
 */
package app.common;

import callback.Callback;

public abstract class RequestProcessor
{
    public abstract boolean isSupported(ProcessorHost host);

    public abstract Callback[] buildStreams(ProcessorHost host);

}
