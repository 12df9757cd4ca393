/*
 * Grid picker for the images of one album passed in the launching intent. The check-all box
 * selects or clears every item. Confirm runs submit on a worker thread, which returns the selected
 * paths as "selectedPaths" and finishes; cancel finishes with no result. Thumbnails arrive through
 * ItemImageGetOK, which queues view holders under a lock and posts a runnable that binds their
 * bitmaps on the handler's thread. A nested MessageBox dialog shows progress text and has a cancel
 * button that sets stopFlg, which makes submit finish without a result.
 */
package com.telviza.android.photoaibum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.android.DensityUtil;
import com.telviza.android.photoaibum.adapter.PhotoAdappter;
import com.telviza.android.photoaibum.entities.PhotoAibum;
import com.telviza.android.photoaibum.entities.PhotoItem;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PhotoActivity extends Activity {
    private GridView gv;
    private PhotoAdappter adapter;
    private LayoutInflater inflater;
    private PhotoAibum aibum;
    private Button btn_sure, btn_cancel = null;
    CheckBox checkAllBox = null;

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static PhotoActivity myPhotoActivity = null;
    /**
     * Created during construction, so it posts to the thread that built the activity, normally the
     * main thread.
     */
    public Handler handler = new Handler();

    private ArrayList<PhotoItem> gl_arr = new ArrayList<PhotoItem>();
    private TextView tv;

    /**
     * On first run the MessageBox constructor already shows the dialog. Later runs reuse it,
     * replacing the text before showing it again.
     */
    private Runnable myShowMessage = new Runnable() {
        public void run() {
            String cachedProgressMessage = "图片方向处理中。。。";
            if (myMessageBox == null) {
                myMessageBox = new MessageBox(PhotoActivity.this,
                        cachedProgressMessage);
            } else {
                myMessageBox.setMessage(cachedProgressMessage);
            }
            myMessageBox.show();
        }
    };

    private Runnable mySubmit = new Runnable() {
        public void run() {
            submit();
        }
    };

    /**
     * Set only by the dialog's cancel button; once true, submit finishes without setting a result.
     */
    boolean stopFlg = false;
    MessageBox myMessageBox = null;

    /******************************************************************************
     * 图片文件处理进度信息模块
     ****************************************************************************/
    public class MessageBox extends Dialog implements android.view.View.OnClickListener {
        TextView myTextView;
        Button operationCancelBtn;
        Window window = null;
        String myMessage;

        /**
         * myMessage must be assigned before setDisplay, because getInstance copies it into the
         * text view. Constructing the dialog also shows it.
         */
        public MessageBox(Context context, String message) {
            super(context);
            myMessage = message;
            setDisplay();
        }

        public void setMessage(String message) {
            myMessage = message;
            myTextView.setText(myMessage);
        }

        public void myHide() {
            hide();
        }

        /**
         * Order matters: the layout must be set before getInstance looks up views, and setListener
         * needs operationCancelBtn found first.
         */
        public void setDisplay() {
            setContentView(R.layout.message_box);
            setProperty();
            setTitle(PhotoActivity.this
                    .getString(R.string.messageSystemPrompt));
            getInstance();
            setListener();
            show();
        }

        public void setProperty() {
            window = this.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            new DensityUtil(PhotoActivity.this);
            WindowManager windowManager = PhotoActivity.this.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            // Caps the dialog width at 350 dp. If dip2px(350) gives 1050 on a 1080-pixel display,
            // the width is 1050; on a 720-pixel display it is 720.
            int width = display.getWidth();
            if (width > DensityUtil.dip2px(350))
                wl.width = DensityUtil.dip2px(350);
            else
                wl.width = width;
            window.setAttributes(wl);

        }

        public void getInstance() {
            myTextView = (TextView) findViewById(R.id.messageTextView);
            myTextView.setText(myMessage);
            operationCancelBtn = (Button) findViewById(R.id.operationCancelBtnBtn);
        }

        void setListener() {
            operationCancelBtn.setOnClickListener(this);
        }

        /**
         * Only records the cancel request; the dialog stays open.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case (R.id.operationCancelBtnBtn):
                    stopFlg = true;
                    break;
            }

        }

        /**
         * INVISIBLE keeps the button's space in the layout, so the dialog does not resize.
         */
        public void ShowStopActionBtn(boolean showStopDownloadingBtn) {
            if (showStopDownloadingBtn == true)
                operationCancelBtn.setVisibility(View.VISIBLE);
            else
                operationCancelBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reuses the launching intent, so the result also carries the "aibum" extra. -1 is
     * Activity.RESULT_OK, and when stopFlg is set the caller sees no result. Paths come out in the
     * album's list order.
     */
    void submit() {
        Intent intent = this.getIntent();

        ArrayList<String> selectedPath = new ArrayList<String>();

        for (int i = 0; i < aibum.getBitList().size(); i++)
            if (aibum.getBitList().get(i).isSelect() == true) {
                String path = aibum.getBitList().get(i).getPath();
                selectedPath.add(path);
            }

        intent.putExtra("selectedPaths", selectedPath);
        if (stopFlg == false)
            this.setResult(-1, intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPhotoActivity = this;
        setContentView(R.layout.activity_photoalbum_gridview);
        checkAllBox = (CheckBox) findViewById(R.id.checkAllBox);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // Requires the launching intent to carry an "aibum" extra; getExtras() is dereferenced
        // directly.
        aibum = (PhotoAibum) getIntent().getExtras().get("aibum");

        gv = (GridView) this.findViewById(R.id.photo_gridview);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Display display = getWindowManager().getDefaultDisplay();

        DensityUtil densityUtil = new DensityUtil(this);
        int itemWidth = densityUtil.dip2px(80);//计算子项View的宽度

        // Columns = available pixels / item width, truncated: with itemWidth 240, a 1080-pixel
        // width gives 4 columns. Landscape divides the display height instead, and a dimension
        // smaller than itemWidth gives 0.
        int numColumns = 1;
        //重新计算GridView的列数，以免出现排列混乱
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            numColumns = ((int) (display.getHeight() * 1f)) / itemWidth;
        else
            numColumns =

                    ((int) (display.getWidth() * 1f)) / itemWidth;//计算每行最多显示的列数
        gv.setNumColumns(numColumns);


        adapter = new PhotoAdappter(PhotoActivity.this, aibum, null);


        gv.setAdapter(adapter);
        adapter.start();

        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAll();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Disabled first so a second tap cannot start another submit while the first is
                // running.
                btn_sure.setEnabled(false);
                Thread myThread = new Thread(new Runnable() {
                    public void run() {
                        submit();
                    }
                });
                myThread.start();
            }
        });

    }

    /**
     * Applies the check box's current state to every item, selecting or clearing all, then redraws
     * the grid.
     */
    void checkAll() {
        for (int i = 0; i < aibum.getBitList().size(); i++)
            aibum.getBitList().get(i).setSelect(checkAllBox.isChecked());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Guards viewHolderList, which ItemImageGetOK fills from any caller thread and
     * MyItemImageGetOK drains on the handler's thread.
     */
    private Lock resAcclock;

    {// 对象创建初始化
        resAcclock = new ReentrantLock();
    }

    ArrayList<PhotoAdappter.ViewHolder> viewHolderList = new ArrayList<PhotoAdappter.ViewHolder>();

    /**
     * Several calls made before the posted runnable runs all land in the list and are bound in one
     * pass. Later runs then find it empty and do nothing.
     */
    public void ItemImageGetOK(PhotoAdappter.ViewHolder vh) {
        resAcclock.lock();
        viewHolderList.add(vh);
        resAcclock.unlock();
        handler.post(MyItemImageGetOK);
    }

    /**
     * Sets each queued bitmap on its image view, then clears the list. The lock is held
     * throughout, so no holder is added mid-pass.
     */
    private Runnable MyItemImageGetOK = new Runnable() {
        public void run() {

            resAcclock.lock();
            for (int i = 0; i < viewHolderList.size(); i++) {

                viewHolderList.get(i).mImageView.setImageBitmap(viewHolderList
                        .get(i).mBitmap);
            }
            viewHolderList.clear();
            resAcclock.unlock();

        }

    };
}
