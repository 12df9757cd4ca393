/*
 * Lists the device's image folders as a two-column grid and relays a picked set of image paths
 * back to its caller. onCreate shows a progress bar and starts a worker thread that queries
 * MediaStore and groups rows into albums by bucket id. The thread then swaps the progress bar for
 * the grid on the UI thread. Tapping an album opens PhotoActivity for result; a RESULT_OK reply
 * has its "selectedPaths" forwarded in this activity's own result before it finishes.
 */
package com.telviza.android.photoaibum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melvavan.android.R;
import com.telviza.android.photoaibum.adapter.PhotoAibumAdapter;
import com.telviza.android.photoaibum.entities.PhotoAibum;
import com.telviza.android.photoaibum.entities.PhotoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhotoAlbumActivity extends Activity {
    /**
     * Request code for PhotoActivity, matched again in onActivityResult.
     */
    final int RESULT_SELECT_IMAGE_FROM_LIB = 1;
    private GridView aibumGV;
    private List<PhotoAibum> aibumList;
    private ProgressBar myProgressBar;

    LinearLayout myLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum);
        myLayout = (LinearLayout) findViewById(R.id.myLayout);
        // Built in code but only added to the layout once albums are loaded, replacing the
        // progress bar.
        aibumGV = new GridView(this);
        aibumGV.setNumColumns(2);
        myLayout.setBackgroundColor(Color.BLACK);
        aibumGV.setBackgroundColor(Color.BLACK);
        myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        aibumGV.setVerticalSpacing(50);
        aibumGV.setOnItemClickListener(aibumClickListener);

        getPhotoAlbumThread rt = new getPhotoAlbumThread();
        rt.start();
    }

    /**
     * Any reply other than RESULT_OK for this request code leaves this activity open on the album
     * grid; -1 is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_SELECT_IMAGE_FROM_LIB:
                switch (resultCode) {
                    case Activity.RESULT_OK:// images were selected
                        ArrayList<String> selectedFilePath = (ArrayList<String>) data
                                .getExtras().get("selectedPaths");
                        Intent intent = this.getIntent();
                        intent.putExtra("selectedPaths", selectedFilePath);
                        this.setResult(-1, intent);
                        finish();
                        break;

                }
                break;
        }
    }

    /**
     * 适配器点击事件
     */
    AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            Intent intent = new Intent(PhotoAlbumActivity.this,
                    PhotoActivity.class);
            // The album is passed as a Serializable extra, so PhotoAibum must implement
            // Serializable or the cast throws.
            intent.putExtra("aibum", (Serializable) aibumList.get(position));
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivityForResult(intent, RESULT_SELECT_IMAGE_FROM_LIB);
        }
    };

    private class getPhotoAlbumThread extends Thread {
        /**
         * The query runs off the UI thread; view changes are posted back with runOnUiThread
         * because views may only be touched there.
         */
        public void run() {
            aibumList = getPhotoAlbum();
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myLayout.removeView(myProgressBar);
                        myLayout.addView(aibumGV);
                        aibumGV.setAdapter(new PhotoAibumAdapter(aibumList,
                                PhotoAlbumActivity.this));
                    }
                });

            } catch (Exception e) {
            }

        }
    }

    /**
     * 本地相册文件夹名的语言本地化
     */
    String getLocaleDirName(String name) {
        // Only when the default language is Chinese: "DCIM" or "Camera" (any case) becomes 我的相机
        // and "Screenshots" becomes 屏幕截图. Other names pass through.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            if (name.equalsIgnoreCase("dcim") || name.equalsIgnoreCase("camera"))
                name = "我的相机";
            if (name.equalsIgnoreCase("screenshots"))
                name = "屏幕截图";
        }
        return name;
    }

    /**
     * 本地相册字段名
     */
    private static final String[] STORE_IMAGES = {
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

    /**
     * 得到相册列表信息
     */
    private List<PhotoAibum> getPhotoAlbum() {

        List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();

        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);

        Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();

        // The first row of a bucket creates its album with count "1". Each later row increments
        // the string count and overwrites the cover, so the cover is the bucket's last row.
        // Example: rows with ids 5, 9, 12 give count "3", cover 12, and list 5, 9, 12.
        while (cursor.moveToNext()) {
            // Columns are read by position in STORE_IMAGES: 1 is DATA, 4 BUCKET_ID, 5
            // BUCKET_DISPLAY_NAME, so reordering that array breaks these reads. _ID is looked up
            // by name.
            String path = cursor.getString(1);// 图片路径
            String id = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media._ID));
            String dir_id = cursor.getString(4);// 目录名的ID
            String dir = cursor.getString(5);// 目录名

            if (!countMap.containsKey(dir_id)) {// 不包含此目录
                PhotoAibum pa = new PhotoAibum();
                pa.setName(getLocaleDirName(dir));
                pa.setBitmap(Integer.parseInt(id));
                pa.setBitmapPath(path);
                pa.setCount("1");
                pa.getBitList().add(new PhotoItem(Integer.valueOf(id), path));
                countMap.put(dir_id, pa);
            } else {// 已包含此目录
                PhotoAibum pa = countMap.get(dir_id);
                pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
                pa.getBitList().add(new PhotoItem(Integer.valueOf(id), path));

                pa.setBitmap(Integer.parseInt(id));
                pa.setBitmapPath(path);
                countMap.put(dir_id, pa);
            }
        }

        cursor.close();

        // Albums come out in HashMap key order, which follows no cursor or name order.
        Iterable<String> it = countMap.keySet();
        for (String key : it) {
            aibumList.add(countMap.get(key));
        }

        // Reversing here also reorders the lists seen through aibumList, since both hold the same
        // objects; the example list becomes 12, 9, 5.
        Iterable<PhotoAibum> pam = countMap.values();
        for (PhotoAibum value : pam) {
            Collections.reverse(value.getBitList());
        }

        return aibumList;

    }

}
