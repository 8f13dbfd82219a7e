/*
 * Pings the query server and schedules the owning QueryTask's runnables from the outcome. run
 * opens a connection to the ping URL, posts startRunnable on the owner's handler, and then
 * connects. A 200 reply, a socket timeout or another I/O error leads to cancel, postResult or a
 * retry against the fallback server. The running, reachable and timedOut flags are volatile
 * because run works off the main thread; running stays true until the first cancel, after which
 * outcomes go through postResult. Once the owner is interrupted, run and cancel stop polling and
 * interrupt the owner's thread.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class ServerPingRunnable implements Runnable {
    public final QueryTask owner;
    public String pingUrl;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean running = true;
    public volatile boolean timedOut = false;
    public volatile boolean reachable = false;
    public volatile HttpURLConnection connection = null;

    public ServerPingRunnable(QueryTask task) {
        this.owner = task;
        this.pingUrl = task.state.getServerUrl(false) + "api/v2/ping.jsp";
    }

    /**
     * Consumes the outcome flags. A reachable server posts delayRunnable unless a timeout was also
     * recorded, while a timeout alone posts timeoutRunnable; either way pollTask is posted again
     * on the main looper. With neither flag set, nothing is posted.
     */
    public final void postResult() {
        QueryTask qt = this.owner;
        if (this.reachable) {
            this.reachable = false;
            if (!this.timedOut) {
                qt.handler.post(qt.delayRunnable);
            }
            this.mainHandler.post(this.owner.pollTask);
        } else if (this.timedOut) {
            this.timedOut = false;
            if (!this.reachable) {
                qt.handler.post(qt.timeoutRunnable);
            }
            this.mainHandler.post(this.owner.pollTask);
        }
    }

    public final void cancel() {
        QueryTask qt = this.owner;
        if (qt.interrupted) {
            this.mainHandler.removeCallbacks(qt.pollTask);
            disconnect();
            Thread t = qt.thread;
            qt.thread = null;
            if (t != null) {
                t.interrupt();
            }
            return;
        }
        // On the first outcome, running goes false, so later runs skip connection setup and the
        // pause. A still-queued startRunnable is removed before posting delayRunnable (server
        // answered) or startRunnable again.
        this.running = false;
        qt.handler.removeCallbacks(qt.startRunnable);
        if (this.reachable) {
            this.owner.handler.post(this.owner.delayRunnable);
        } else {
            this.owner.handler.post(this.owner.startRunnable);
        }
        this.mainHandler.post(this.owner.pollTask);
    }

    /**
     * The connection is kept while polling repeats, so that later runs read its cached answer,
     * and is released once the task is interrupted.
     */
    private void disconnect() {
        HttpURLConnection c = this.connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.owner.interrupted) {
            this.mainHandler.removeCallbacks(this.owner.pollTask);
            disconnect();
            Thread t = this.owner.thread;
            this.owner.thread = null;
            if (t != null) {
                t.interrupt();
                return;
            }
            return;
        }
        try {
        if (!this.reachable && this.running) {
            this.connection = (HttpURLConnection) new URL(this.pingUrl).openConnection();
            this.connection.setConnectTimeout(800);
            this.connection.setReadTimeout(800);
            this.connection.setRequestProperty("connection", "Keep-Alive");
        }
        if (this.running) {
            if (this.owner.state.isOnline) {
                // The 900 ms pause happens only when online, before startRunnable is posted.
                Thread.sleep(900L);
            }
            QueryTask qt = this.owner;
            qt.handler.post(qt.startRunnable);
        }
        this.connection.connect();
        if (this.connection.getResponseCode() == 200) {
            this.reachable = true;
            if (this.running) {
                cancel();
            } else {
                postResult();
            }
        }
        } catch (SocketTimeoutException e2) {
            if (this.running) {
                cancel();
            } else {
                this.reachable = false;
                this.timedOut = true;
                postResult();
            }
        } catch (IOException e3) {
        // On a retryable error, the ping URL switches to the fallback server and run starts over
        // from the top.
        if (this.owner.state.shouldRetryWithFallbackServer(this.pingUrl, e3)) {
            this.pingUrl = this.owner.state.getServerUrl(true) + "api/v2/ping.jsp";
            run();
        } else {
            this.owner.handler.post(this::postResult);
        }
        } catch (InterruptedException e4) {
        }
    }
}
