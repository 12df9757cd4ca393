/*
 * Supplies numbered page thumbnails for either DocImageViewerAty or ImgBrowserAty. getView reads
 * each item's cached thumbnail from a folder on external storage, deletes it if its length
 * disagrees with the thumbnail item's size, and shows it with a red index badge. When nothing
 * decodes, it shows a badged loading image and queues a fetch with ThumbnailMgr, recording the
 * target ImageView in imageViewMap. RefreshItemImage later badges the delivered bitmap and sets it
 * on the view still recorded for that item. The hosting activity's exact class decides both the
 * blue highlight of the current item and which task type is queued.
 */
package com.telviza.android.docimageviewer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvavan.android.R;
import com.telviza.android.DensityUtil;
import com.telviza.android.ThumbnailMgr;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.imagebrowser.ImgBrowserAty;
import com.telviza.smb.WHExplorerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class DocIndexViewAdappter extends BaseAdapter{

    /**
     * Held by reference to the caller's list; a null list makes getCount report 0.
     */
    private ArrayList<DocIndexItem> indexItemArray;
    private Context context;
    /**
     * Ends with a slash, so cache file names are appended directly.
     */
    String thumbnailPath;
    /**
     * Maps each queued thumbnail item to the ImageView that asked for it, so RefreshItemImage can
     * find it. An entry is dropped when its view is reused or its thumbnail is delivered.
     */
    Hashtable<WHExplorerItem, ImageView> imageViewMap = new Hashtable<WHExplorerItem, ImageView>();
    
    public DocIndexViewAdappter(Context context, ArrayList<DocIndexItem> arr) {
        this.context=context;
        indexItemArray =arr;

        // Fixed at construction from the external storage root plus the explorer cache folder
        // name.
        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        String cacheFolderPath =sdCardPath+"/"+WHExplorerAty.winfoxExplorerCacheFold;
        thumbnailPath = cacheFolderPath+"/thumbnailCache/";
    }
    
    
    @Override
    public int getCount() {
        return indexItemArray == null ? 0 : indexItemArray.size();
    }

    @Override
    public DocIndexItem getItem(int position) {
        return indexItemArray == null ? null : indexItemArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids follow positions rather than items.
        return position;
    }
    

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New row: inflate the layout and keep its ImageView in a holder stored as the tag;
        // recycled rows read the holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root's layout params from XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.doc_index_item_layout, null);
            convertView.setTag(holder);

            holder.indexThumbnailImg = (ImageView) convertView.findViewById(R.id.docIndexItemImg);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }  

        // Rows are black except the activity's current item, which turns blue; the exact class
        // comparison means subclasses of these activities get no highlight.
        int bkgroundColor = Color.BLACK;
        
        //设置背景色
        if ( context.getClass() == DocImageViewerAty.class)
        {
            if ( position  == ((DocImageViewerAty)context).GetCurrentItemIndex() )
                bkgroundColor = Color.BLUE;            
        }
        else if ( context.getClass() == ImgBrowserAty.class)
        {
            if ( position  == ((ImgBrowserAty)context).GetCurrentItemIndex() )
                bkgroundColor = Color.BLUE;
        }
        
        convertView.setBackgroundColor(bkgroundColor);
        
        //设置图标图片
        holder.indexThumbnailImg.setImageBitmap(null);
        // A recycled view may still be waiting for its previous item's thumbnail; dropping that
        // entry stops a late delivery from overwriting this row's image.
        imageViewMap.values().remove(holder.indexThumbnailImg);
        
        DocIndexItem whDocIndexItem = indexItemArray.get(position);
        WHExplorerItem whItem = whDocIndexItem.whItem;
        // For a cache name abc the file is thumbnailPath + "abc_Thumbnailjpg".
        String myThumbnailPath = thumbnailPath + whItem.GetCacheFileName()+"_Thumbnailjpg";
        File myThumbnailFile = new File(myThumbnailPath);
        WHExplorerItem thumbnailItem =whDocIndexItem.whThumbnailItem;
        
        if ( thumbnailItem!= null && myThumbnailFile.exists()) {
            // A length mismatch marks the cached file as stale or partial, e.g. 4096 bytes on disk
            // against a size of 5000; deleting it makes the decode below fail so a fresh fetch is
            // queued.
            if (myThumbnailFile.length() != thumbnailItem.size) {
                try {
                    myThumbnailFile.delete();
                } catch (Exception e) {
                }
            }
        }
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode at full resolution with no downsampling.
        options.inSampleSize = 1;
        
        Bitmap bm = null;
        boolean noException = true;
        // decodeFile yields null for a missing or undecodable file; running out of memory instead
        // clears noException, which still shows the loading image but queues no fetch.
        try {
            bm = BitmapFactory.decodeFile(myThumbnailPath, options);
        } catch (OutOfMemoryError e) {
            noException = false;
        }

        if (bm != null) {
            Bitmap bmWithNumber = generatorContactCountIcon(bm, position+1);
            // The badge is drawn onto a new bitmap, so the decoded source can be recycled at once.
            bm.recycle();
            holder.indexThumbnailImg.setImageBitmap(bmWithNumber);
        } else {
            Resources res = context.getResources();
            // The loading placeholder gets the same 1-based badge number as a real thumbnail.
            Bitmap bm1 = BitmapFactory.decodeResource(res, R.drawable.doc_index_loading);
            Bitmap bmWithNumber = generatorContactCountIcon(bm1, position+1);
            bm1.recycle();
            holder.indexThumbnailImg.setImageBitmap(bmWithNumber);
            //缩略图文件不存在 加入到队列中进行获取
            if (noException && thumbnailItem != null && !thumbnailItem.thumbnailLoaded) {
                // Queued only when decoding did not run out of memory and the thumbnail item
                // exists and is not marked loaded; the mapping lets RefreshItemImage find this
                // view.
                imageViewMap.put(thumbnailItem, holder.indexThumbnailImg);

                // Task type follows the hosting activity; for any other context the view is mapped
                // but no task is queued. The index passed is 1-based.
                if (context.getClass() == DocImageViewerAty.class) {
                    ThumbnailMgr.myThumbnailMgr.putTask(ThumbnailMgr.TASK_FROM_DOC_INDEX_VIEW, thumbnailItem,whItem,position+1);
                } else if (context.getClass() == ImgBrowserAty.class) {
                    ThumbnailMgr.myThumbnailMgr.putTask(ThumbnailMgr.TASK_FROM_IMAGE_INDEX_VIEW, thumbnailItem,whItem,position+1);
                }
            }
        }
        return convertView;
    }
    
    /**
     * Badges bm with docIndex and recycles bm, so bm must be non-null and is unusable afterwards.
     * If the view was reused or already refreshed, no mapping remains and the badged bitmap is not
     * shown.
     */
    public void RefreshItemImage(WHExplorerItem myRefreshIndexItem , Bitmap bm,int docIndex)
    {
        Bitmap bmWithNumber = generatorContactCountIcon(bm, docIndex);
        bm.recycle();
        ImageView value = imageViewMap.remove(myRefreshIndexItem); 
        if ( value != null)
            value.setImageBitmap(bmWithNumber);
    }
    
    static class ViewHolder
    {
        ImageView indexThumbnailImg;
    }
    
    
    /**
     * Returns a new ARGB_8888 bitmap larger than icon by dip2px(2) each way, with icon drawn lower
     * by that offset and a red rounded badge dip2px(20) wide and dip2px(15) tall at the top-right
     * holding indexNum in white bold text. icon is left for the caller to recycle.
     */
    private Bitmap generatorContactCountIcon(Bitmap icon,int indexNum)
    {
        
        new DensityUtil(context);
        float magicOffset = 2;
        float magicOffsetSize = 20;
        float magicTextHeight = 15;
        float magicOffsetTextSize = 20;
        // setTextSize takes raw pixels, unlike the dp-converted sizes, so the number keeps the
        // same pixel size at every density.
        float fontSize = magicOffsetTextSize;
        
        int destIconWidth = icon.getWidth()+DensityUtil.dip2px(magicOffset);
        int destIconHeigh = icon.getHeight()+DensityUtil.dip2px(magicOffset);
        Bitmap contactIcon = Bitmap.createBitmap(destIconWidth, destIconHeigh,Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(contactIcon);
        
        Paint iconPaint =new Paint();
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);
        
        Rect src =new Rect(0, 0, icon.getWidth(), icon.getHeight());
        // dst shifts the icon down by the offset without scaling it.
        // For a 100x80 icon it fills rows 4..83, and columns 100..103 and rows 0..3 stay
        // transparent.
        Rect dst =new Rect(0, DensityUtil.dip2px(magicOffset), icon.getWidth(), icon.getHeight()+DensityUtil.dip2px(magicOffset));
        canvas.drawBitmap(icon, src, dst, iconPaint);
        
        int countBkHeight = DensityUtil.dip2px(magicTextHeight);
        // Badge covers the rightmost dip2px(20) columns and top dip2px(15) rows; with
        // dip2px(20)=40 on a 204-wide canvas it spans x 164 to 204.
        RectF rectf = new RectF(destIconWidth-DensityUtil.dip2px(magicOffsetSize),0,destIconWidth, countBkHeight);
        // Corner radius is 10 raw pixels at any density.
        float cornerRadius= 10.0f;

        iconPaint.setColor(Color.RED);  
        canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, iconPaint); 
        
        // The two branches differ only in padding the text.
        if ( indexNum >= 10)
        {
            Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            countPaint.setColor(Color.WHITE);
            countPaint.setTextSize(fontSize);
            countPaint.setTypeface(Typeface.DEFAULT_BOLD);
            countPaint.setTextAlign(Paint.Align.CENTER);
            
            Paint.FontMetrics fontMetrics = countPaint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            // Baseline that centres the font box vertically in the badge: a badge height of 30,
            // font box of 24 and bottom of 5 give 30 - 3 - 5 = 22; drawText then raises it 2
            // pixels more.
            float textBaseY = countBkHeight - (countBkHeight - fontHeight) / 2 - fontMetrics.bottom;
            String countStr = String.valueOf(indexNum);
            // In this branch a two-digit number such as 12 becomes " 12", moving the digits right
            // of centre by half a space width; three or more digits are drawn unchanged.
            if ( countStr.length() == 1 )
                countStr = " " +countStr + " ";
            else if ( countStr.length() == 2)
                countStr = " " + countStr;
            
            // With centre alignment, x is the badge's horizontal midpoint.
            canvas.drawText(countStr, destIconWidth - DensityUtil.dip2px(magicOffsetSize) / 2, textBaseY-2, countPaint);
        }
        else 
        {
            Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            countPaint.setColor(Color.WHITE);
            countPaint.setTextSize(fontSize);
            countPaint.setTypeface(Typeface.DEFAULT_BOLD);
            countPaint.setTextAlign(Paint.Align.CENTER);
            
            Paint.FontMetrics fontMetrics = countPaint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            float textBaseY = countBkHeight - (countBkHeight - fontHeight) / 2 - fontMetrics.bottom;
            canvas.drawText(String.valueOf(indexNum), destIconWidth - DensityUtil.dip2px(magicOffsetSize) / 2, textBaseY-2,  countPaint);
        }

        return contactIcon;
    }
}
