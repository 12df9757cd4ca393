/*
 * Empty type with no fields; its constructor does nothing.
 */
package com.telviza.android.docimageviewer;

public class DocIndexGridItem {

    public DocIndexGridItem() {
        
    }
    
}
