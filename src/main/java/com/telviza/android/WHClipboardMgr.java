package com.telviza.android;

import com.telviza.smb.WHExplorerItem;

import java.util.ArrayList;

/**
 * Copying replaces the clipboard contents, while appending adds to them. Duplicates are not
 * checked.
 */
public class WHClipboardMgr {
    
   ArrayList<WHExplorerItem> copiedItems = new ArrayList<WHExplorerItem>();
   public void copyItemsToClipboard(ArrayList<WHExplorerItem> itemsArray){
       copiedItems.clear();
       copiedItems.addAll(itemsArray);
   }
   public void copyItemsToClipboard(WHExplorerItem item){
       copiedItems.clear();
       copiedItems.add(item);
   }
   public void appendItemsToClipboard(WHExplorerItem item){
       copiedItems.add(item);
   }
   /**
    * Returns the live list, so changes made by the caller change the clipboard.
    */
   public ArrayList<WHExplorerItem> getCopiedItems(){
       return copiedItems;
   }
   public void emptyClipboard(){
       copiedItems.clear();
   }
   
   public boolean isEmpty(){
       return copiedItems.size() > 0 ? false  : true;
   }
}
