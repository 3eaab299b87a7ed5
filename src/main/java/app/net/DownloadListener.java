/*
 * Declares callbacks for each stage of a URL download: connecting, connected, every data chunk and
 * completion.
 */
package app.net;

import java.net.URLConnection;

/**
 * Listener for download process
 */
public interface DownloadListener
{
   void onConnecting(URLConnection conn);
   void onData(URLConnection conn, byte[] data, int bytesRead);
   void onConnected(URLConnection conn);
   void onComplete(URLConnection conn);
}
