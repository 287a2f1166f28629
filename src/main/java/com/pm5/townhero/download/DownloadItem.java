/*
 * Source URL and title of one file to download.
 */
package com.pm5.townhero.download;

public class DownloadItem {
    public String url;
    public String title;
}
