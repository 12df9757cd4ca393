/*
 * Pairs a document's explorer item with its thumbnail item; docIndex is not set by the constructor
 * and stays 0 unless assigned.
 */
package com.telviza.android.docimageviewer;

import com.telviza.smb.WHExplorerItem;

public class DocIndexItem {

    public WHExplorerItem whItem;
    public WHExplorerItem whThumbnailItem;
    public int docIndex;
    public DocIndexItem(WHExplorerItem item,WHExplorerItem thumbnailItem)
    {
        whItem = item;
        whThumbnailItem = thumbnailItem;
    }
    
}
