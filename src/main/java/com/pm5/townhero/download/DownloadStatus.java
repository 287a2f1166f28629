/*
 * Local URI and DownloadManager status read for one download.
 */
package com.pm5.townhero.download;

public class DownloadStatus {

    public String localUri;
    public int status;
}
