/*
 * A toolbar view that is inflated from the maintoolbar layout and wires each ImageView button to
 * app-wide state: the remoteDesktopCanvasMgr held by WHApplication.myApplication, or toggle flags
 * in WHGlobal. Its navigation buttons move between the app list, local virtual desktop and
 * explorer activities. At construction, optional buttons are detached according to saved
 * preferences. Two lists record which buttons must sit after the explorer button and after the
 * screen-drag button, because addView appends at the end; to insert one of those buttons, the
 * listed buttons are removed and re-added behind it. These layout changes are posted through a
 * shared Handler rather than done inline.
 */
package com.telviza.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;

import java.util.ArrayList;

public class WHMainToolbar extends LinearLayout {

	ImageView exitButton = null;
	ImageView zoominButton = null;
	ImageView zoomoutButton = null;
	ImageView fitwindowtButton = null;
	ImageView applistButton = null;
	ImageView localVDesktopButton = null;
	ImageView showThinToolbarButton = null;
	ImageView remoteDesktopButton = null;
    ImageView remoteVirtualTaskbarButton = null;

	ImageView disableScreenDragButton = null;
	ImageView disableContentDragButton = null;
	ImageView openLocalKeyboardButton = null;;
	ImageView enterKeyButton = null;

	ImageView explorerButton = null;

	ImageView mouseTypeButton = null;
	ImageView pptModeButton = null ;

	/**
	 * Buttons that must follow the explorer button. myShowExplorerButton re-adds them in the order
	 * they were added here, so the add order below sets their on-screen order.
	 */
	ArrayList<ImageView> explorerRightButtonsArray = new ArrayList<ImageView>();
	/**
	 * The smaller set that must follow the screen-drag button: keyboard, mouse type, PPT mode and
	 * thin toolbar, in that order.
	 */
	ArrayList<ImageView> screenDragRightButtonsArray = new ArrayList<ImageView>();

	public WHMainToolbar(Context context){
		this(context, null);
	}

	public WHMainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's buttons become direct children of this view. That
        // is why findViewById, removeView and addView on this view reach them.
        inflater.inflate(R.layout.maintoolbar, this,true);
        // ARGB colour with alpha 0xCC (204 of 255), so the background is about 80% opaque.
        setBackgroundColor(0xCC263238);

        exitButton = (ImageView) findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every button handler starts by closing the explorer's pop-up menus, so none
				// stays open over the toolbar.
				CloseAllPopMenu();
				String strTitle = "提示";
				String strMessage = "确定注销吗?";
				// The yes/no prompt is shown on whichever activity is recorded as current; passing
				// null as the last argument gives the other choice no listener of its own.
				Utils.showYesNoPrompt(WHGlobal.currentActiveActivity, strTitle, strMessage
						, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) {
								WHApplication wha=WHApplication.myApplication;
								// The logoff request is sent first, then there is a 300 ms wait
								// before returning to the main activity. An interrupt only cuts
								// the wait short.
								wha.remoteDesktopCanvasMgr.softhubChannel.nativeRemoteLogoff(0);
				                try {
									Thread.sleep(300);
								} catch (InterruptedException e) {};
				                wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.returnToMainActivity("");
							}
						}
						, null);
            }
        });

        zoominButton=(ImageView) findViewById(R.id.zoominButton);
        zoominButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				WHApplication wha=WHApplication.myApplication;
				// Zooms by +0.20, then refreshes the screen-drag button, whose visibility follows
				// IsZoomIn.
				wha.remoteDesktopCanvasMgr.zoom(0.20f);
				RefreshScreenDragToobarButton();
            }
        });
        explorerRightButtonsArray.add(zoominButton);

        zoomoutButton=(ImageView) findViewById(R.id.zoomoutButton);
        zoomoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				WHApplication wha=WHApplication.myApplication;
				wha.remoteDesktopCanvasMgr.zoom(-0.20f);
				RefreshScreenDragToobarButton();
            }
        });
        explorerRightButtonsArray.add(zoomoutButton);
        
        applistButton=(ImageView) findViewById(R.id.applistButton);
		applistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				// The target is chosen by comparing the current activity with each activity's
				// static instance. If the current activity is neither one (for example, the app
				// list itself), the click does nothing.
				if(WHGlobal.currentActiveActivity==WHLocalVDesktop.whLocalVDesktop)// FROM LOCALVDESKTOP TO APPLIST
				{
					WHApplication wha=WHApplication.myApplication;
					// Each switch runs the same steps in order: nativeOpenRemoteVirtualDesktop(0),
					// detach the toolbar and the remote canvas from the current activity, start
					// the target activity with FLAG_ACTIVITY_BROUGHT_TO_FRONT, then apply a fade
					// transition.
					wha.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteVirtualDesktop(0);
					WHLocalVDesktop.whLocalVDesktop.RemoveToolbar();
					WHLocalVDesktop.whLocalVDesktop.RemoveRemoteDesktopCanvas();
					Intent intent = new Intent(WHLocalVDesktop.whLocalVDesktop,  WHAppListAty.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					WHLocalVDesktop.whLocalVDesktop.startActivity(intent);
					WHLocalVDesktop.whLocalVDesktop.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
				}
				else if(WHGlobal.currentActiveActivity==WHExplorerAty.explorerAty)// FROM Explorer TO APPLIST
				{
					WHApplication wha=WHApplication.myApplication;
					wha.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteVirtualDesktop(0);
					WHExplorerAty.explorerAty.RemoveToolbar();
					WHExplorerAty.explorerAty.RemoveRemoteDesktopCanvas();
					Intent intent = new Intent(WHExplorerAty.explorerAty,  WHAppListAty.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					WHExplorerAty.explorerAty.startActivity(intent);
					WHExplorerAty.explorerAty.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
				}
            }
        });
		 
        localVDesktopButton=(ImageView) findViewById(R.id.localdesktopButton);
		localVDesktopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				if(WHGlobal.currentActiveActivity==WHAppListAty.appListAty) // FROM APPLIST TO LOCALVDESKTOP
				{
					WHApplication wha=WHApplication.myApplication;
					wha.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteVirtualDesktop(0);
					WHAppListAty.appListAty.RemoveToolbar();
					WHAppListAty.appListAty.RemoveRemoteDesktopCanvas();
					Intent intent = new Intent(WHAppListAty.appListAty,  WHLocalVDesktop.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					WHAppListAty.appListAty.startActivity(intent);
					WHAppListAty.appListAty.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
				}
				else if(WHGlobal.currentActiveActivity==WHExplorerAty.explorerAty) // FROM Explorer TO LOCALVDESKTOP
				{
					WHApplication wha = WHApplication.myApplication;

					wha.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteVirtualDesktop(0);
					WHExplorerAty.explorerAty.RemoveToolbar();
					WHExplorerAty.explorerAty.RemoveRemoteDesktopCanvas();

					Intent intent = new Intent(WHExplorerAty.explorerAty,  WHLocalVDesktop.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					WHExplorerAty.explorerAty.startActivity(intent);
					WHExplorerAty.explorerAty.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
				}
            }
        });

		 
		explorerButton=(ImageView) findViewById(R.id.localexplorerButton);
		explorerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				if(WHGlobal.currentActiveActivity==WHAppListAty.appListAty) // FROM APPLIST TO EXPLORER
				{
					WHApplication wha=WHApplication.myApplication;
					wha.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteVirtualDesktop(0);
					WHAppListAty.appListAty.RemoveToolbar();
					WHAppListAty.appListAty.RemoveRemoteDesktopCanvas();
					Intent intent = new Intent(WHAppListAty.appListAty,  WHExplorerAty.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					WHAppListAty.appListAty.startActivity(intent);
					WHAppListAty.appListAty.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
				}
				else if(WHGlobal.currentActiveActivity==WHLocalVDesktop.whLocalVDesktop) // FROM LOCALVDESKTOP TO EXPLORER 
				{
					WHApplication wha=WHApplication.myApplication;
					wha.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteVirtualDesktop(0);
					WHLocalVDesktop.whLocalVDesktop.RemoveToolbar();
					WHLocalVDesktop.whLocalVDesktop.RemoveRemoteDesktopCanvas();
					Intent intent = new Intent(WHLocalVDesktop.whLocalVDesktop,  WHExplorerAty.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					WHLocalVDesktop.whLocalVDesktop.startActivity(intent);
					WHLocalVDesktop.whLocalVDesktop.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
				}
            }
        });
		// The explorer button starts detached and INVISIBLE; ShowExplorerButton later makes it
		// visible and re-attaches it ahead of the right-hand buttons.
		removeView(explorerButton);
		explorerButton.setVisibility(INVISIBLE);

		remoteDesktopButton=(ImageView) findViewById(R.id.remotedesktopButton);
        remoteDesktopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				WHApplication wha=WHApplication.myApplication;
				// Passes 1 here, while the navigation handlers pass 0 to the same native call.
				wha.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteVirtualDesktop(1);
            }
        });
        explorerRightButtonsArray.add(remoteDesktopButton);
        
        remoteVirtualTaskbarButton=(ImageView) findViewById(R.id.remoteVirtualTaskbarButton);
        remoteVirtualTaskbarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				WHApplication wha=WHApplication.myApplication;
				wha.remoteDesktopCanvasMgr.OpenRemoteTaskbar();
            }
        });
        explorerRightButtonsArray.add(remoteVirtualTaskbarButton);
       
        
        disableScreenDragButton=(ImageView) findViewById(R.id.disableScreenDragButton);
        disableScreenDragButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				// Flips the global flag, and the icon then shows the new state.
				WHGlobal.enableDragSceen=!WHGlobal.enableDragSceen;
				if(WHGlobal.enableDragSceen)
					disableScreenDragButton.setImageResource(R.drawable.enablescreendrag);
				else
					disableScreenDragButton.setImageResource(R.drawable.disablescreendrag);
            }
        });
        // The screen-drag button also starts detached. RefreshScreenDragToobarButton attaches it
        // only while zoomed in. Because it is INVISIBLE while zoomed out, myShowExplorerButton
        // skips it despite its place in the explorer list.
        removeView(disableScreenDragButton);
        disableScreenDragButton.setVisibility(INVISIBLE);
        explorerRightButtonsArray.add(disableScreenDragButton);

     
        fitwindowtButton=(ImageView) findViewById(R.id.fitWindowButton);
        fitwindowtButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				WHApplication wha=WHApplication.myApplication;
				wha.remoteDesktopCanvasMgr.fitWindow();
            }
        });
        explorerRightButtonsArray.add(fitwindowtButton);

        openLocalKeyboardButton=(ImageView) findViewById(R.id.openKeyboardButton);
        openLocalKeyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				WHApplication wha=WHApplication.myApplication;
				wha.remoteDesktopCanvasMgr.OpenKeyboard();
            }
        });
        explorerRightButtonsArray.add(openLocalKeyboardButton);
        screenDragRightButtonsArray.add(openLocalKeyboardButton);

        enterKeyButton=(ImageView) findViewById(R.id.enterKeyButton);
        enterKeyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				WHApplication wha=WHApplication.myApplication;
				wha.remoteDesktopCanvasMgr.EmulateEnterKeyAction();
            }
        });
        explorerRightButtonsArray.add(enterKeyButton);


        mouseTypeButton=(ImageView) findViewById(R.id.mouseTypeButton);
        mouseTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				mouseTypeButtonClick();
            }
        });
        explorerRightButtonsArray.add(mouseTypeButton);
        screenDragRightButtonsArray.add(mouseTypeButton);

        disableContentDragButton=(ImageView) findViewById(R.id.disableContentDragButton);
        disableContentDragButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				WHGlobal.enableDragContent=!WHGlobal.enableDragContent;
				if(WHGlobal.enableDragContent)
					disableContentDragButton.setImageResource(R.drawable.enablecontentdrag);
				else
					disableContentDragButton.setImageResource(R.drawable.disablecontentdrag);
            }
        });
        explorerRightButtonsArray.add(disableContentDragButton);

        pptModeButton=(ImageView) findViewById(R.id.pptModeButton);
        pptModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseAllPopMenu();
				WHGlobal.enablePPTMode=!WHGlobal.enablePPTMode;
				if(WHGlobal.enablePPTMode)
					pptModeButton.setImageResource(R.drawable.pptmodeenable);
				else
					pptModeButton.setImageResource(R.drawable.pptmodedisable);
            }
        });
        explorerRightButtonsArray.add(pptModeButton);
        screenDragRightButtonsArray.add(pptModeButton);
        

        // No click listener is set here; the owner supplies one through
        // setShowThinToolbarButtonOnClickListener. This button is in both lists and is never
        // hidden by preferences.
        showThinToolbarButton=(ImageView) findViewById(R.id.showThinToolbar);
        explorerRightButtonsArray.add(showThinToolbarButton);
        screenDragRightButtonsArray.add(showThinToolbarButton);

        // Optional buttons are hidden unless enabled in the preferences
        SharedPreferences sp=WHApplication.myApplication.getSharedPreferences("WHApplication", 0);
        if(!sp.getBoolean("Custom_button_enterkey",false)){
        	// Hidden buttons leave only the explorer list, but being INVISIBLE also keeps
        	// myShowScreenDragButton from re-adding them.
        	explorerRightButtonsArray.remove(enterKeyButton);
        	enterKeyButton.setVisibility(INVISIBLE);
        	removeView(enterKeyButton);
        }
        if(!sp.getBoolean("Custom_button_zoomin",false)){
        	explorerRightButtonsArray.remove(zoominButton);
        	zoominButton.setVisibility(INVISIBLE);
        	removeView(zoominButton);
        }
        if(!sp.getBoolean("Custom_button_zoomout",false)){
        	explorerRightButtonsArray.remove(zoomoutButton);
        	zoomoutButton.setVisibility(INVISIBLE);
        	removeView(zoomoutButton);
        }
        if(!sp.getBoolean("Custom_button_fitwindow",false)){
        	explorerRightButtonsArray.remove(fitwindowtButton);
        	fitwindowtButton.setVisibility(INVISIBLE);
        	removeView(fitwindowtButton);
        }
        if(!sp.getBoolean("Custom_button_remotedesktop",false)){
        	explorerRightButtonsArray.remove(remoteDesktopButton);
        	remoteDesktopButton.setVisibility(INVISIBLE);
        	removeView(remoteDesktopButton);
        }
        if(!sp.getBoolean("Custom_button_enablecontentdrag",false)){
        	explorerRightButtonsArray.remove(disableContentDragButton);
        	disableContentDragButton.setVisibility(INVISIBLE);
        	removeView(disableContentDragButton);
        }
        if(!sp.getBoolean("Custom_button_enableMouseType",false)){
        	explorerRightButtonsArray.remove(mouseTypeButton);
        	mouseTypeButton.setVisibility(INVISIBLE);
        	removeView(mouseTypeButton);
        }
        if(!sp.getBoolean("Custom_button_openVirtualTaskbar",false)){
        	explorerRightButtonsArray.remove(remoteVirtualTaskbarButton);
        	remoteVirtualTaskbarButton.setVisibility(INVISIBLE);
        	removeView(remoteVirtualTaskbarButton);
        }
        if(!sp.getBoolean("Custom_button_enablePPTMode",false)){
        	explorerRightButtonsArray.remove(pptModeButton);
        	pptModeButton.setVisibility(INVISIBLE);
        	removeView(pptModeButton);
        }
        
	}

	
	/**
	 * Until this is called, the thin-toolbar button has no click action.
	 */
	public void setShowThinToolbarButtonOnClickListener(OnClickListener listener)
	{
		showThinToolbarButton.setOnClickListener(listener);
	}

	
	
	/**
	 * The icon follows WHGlobal.enableDragSceen, and visibility follows whether the canvas is
	 * zoomed in. The actual attach or detach is then posted through ShowScreenDragButton.
	 */
	public void RefreshScreenDragToobarButton()
	{
		if(WHGlobal.enableDragSceen)
	        disableScreenDragButton.setImageResource(R.drawable.enablescreendrag);
		else
	        disableScreenDragButton.setImageResource(R.drawable.disablescreendrag);

		WHApplication wha=WHApplication.myApplication;
		if(wha.remoteDesktopCanvasMgr.IsZoomIn()==true)
		{
			disableScreenDragButton.setVisibility(VISIBLE);
			ShowScreenDragButton(true);
		}
		else
		{
			disableScreenDragButton.setVisibility(INVISIBLE);
			ShowScreenDragButton(false);
		}
	}

	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * toolbar. Posted runnables therefore run on that thread after the current event finishes.
	 */
	public Handler handler = new Handler();	
	public Runnable myShowScreenDragToobarButton =new Runnable() {
		@Override
		public void run() {
		}
	};
	/**
	 * Detaches the screen-drag button once zoom returns to normal. Its INVISIBLE state also keeps
	 * the explorer re-ordering from adding it back.
	 */
	private Runnable myHideScreenDragButton =new Runnable() {
		@Override
		public void run() {
        	disableScreenDragButton.setVisibility(INVISIBLE);
        	removeView(disableScreenDragButton);
		}
	};
     
	// Re-adds the right-hand buttons so that the screen drag button comes before them
	private Runnable myShowScreenDragButton =new Runnable() {
        @Override
        public void run() {
        	// Every listed button is removed first, so that re-adding it appends it after the drag
        	// button. Exceptions are swallowed so that one button which is absent or cannot be
        	// moved does not stop the loop.
        	for(int i=0;i<screenDragRightButtonsArray.size();i++)
			{
				try{removeView(screenDragRightButtonsArray.get(i));}
				catch(IllegalStateException e){}
				catch(Exception e){}
			}
        	try{addView(disableScreenDragButton);}catch(IllegalStateException e){}catch(Exception e){}
        	
        	// Example: the tail keyboard, mouse, PPT, thin becomes drag, keyboard, thin when the
        	// mouse and PPT buttons were hidden by preferences.
        	for(int i=0;i<screenDragRightButtonsArray.size();i++)
			{
				try
				{
					if(screenDragRightButtonsArray.get(i).getVisibility()!=INVISIBLE)
						addView(screenDragRightButtonsArray.get(i));
				}
				catch(IllegalStateException e){}
				catch(Exception e){}
			}
        }
	};
 
	void ShowScreenDragButton(boolean showFlg)
	{
		if(showFlg)
		{
        	// The parent check skips posting when the button is already attached, or already
        	// detached in the else branch.
        	if(disableScreenDragButton.getParent()!=this)
        		handler.post(myShowScreenDragButton);
		}
		else
		{
        	if(disableScreenDragButton.getParent()==this)
        		handler.post(myHideScreenDragButton);
		}
	}
	
	// Re-adds the right-hand buttons so that the explorer button comes before them
	private Runnable myShowExplorerButton =new Runnable() {
        @Override
        public void run() {
        	for(int i=0;i<explorerRightButtonsArray.size();i++)
			{
				try{removeView(explorerRightButtonsArray.get(i));}
				catch(IllegalStateException e){}
				catch(Exception e){}
			}
        	// Made VISIBLE before attaching because the constructor left it INVISIBLE.
        	try{explorerButton.setVisibility(VISIBLE);addView(explorerButton);}catch(IllegalStateException e){}catch(Exception e){}
        	
        	for(int i=0;i<explorerRightButtonsArray.size();i++)
			{
				try
				{
					// The screen-drag button is in this list, so it comes back here only while it
					// is visible, that is, while zoomed in.
					if(explorerRightButtonsArray.get(i).getVisibility()!=INVISIBLE)
						addView(explorerRightButtonsArray.get(i));
				}
				catch(IllegalStateException e){}
				catch(Exception e){}
			}

        }
	};
	
	 
	void ShowExplorerButton()
	{
		// Posts only while the explorer button is detached, so later calls leave the layout alone.
		if(explorerButton.getParent()!=this)
   			handler.post(myShowExplorerButton);
	}

    // Cycles left button -> move only -> right button -> left button
    void mouseTypeButtonClick()
    {
    	// Numeric cycle 0 to 2 to 1 to 0. A value outside 0 to 2 is left unchanged, and the icon
    	// is not updated.
    	if(WHGlobal.mouseButtonType==0)
    		WHGlobal.mouseButtonType=2;
    	else if(WHGlobal.mouseButtonType==2)
    		WHGlobal.mouseButtonType=1;
    	else if(WHGlobal.mouseButtonType==1)
    		WHGlobal.mouseButtonType=0;
    	// The icon is chosen from the value just stored.
    	if(WHGlobal.mouseButtonType==0)
    		mouseTypeButton.setImageResource(R.drawable.mouseleft);
    	else if(WHGlobal.mouseButtonType==2)
    		mouseTypeButton.setImageResource(R.drawable.mousemove);
    	else if(WHGlobal.mouseButtonType==1)
    		mouseTypeButton.setImageResource(R.drawable.mouseright);
    }
    
	/**
	 * Same toggle as the PPT button's click handler, run later on the handler's thread.
	 */
	private Runnable myTurnOnOffPPTModebutton =new Runnable() {
        @Override
        public void run() {
        	WHGlobal.enablePPTMode=!WHGlobal.enablePPTMode;
			if(WHGlobal.enablePPTMode)
				pptModeButton.setImageResource(R.drawable.pptmodeenable);
			else
				pptModeButton.setImageResource(R.drawable.pptmodedisable);
        }
	};	
	public void turnOnOffPPTModebutton()
	{
    	// Acts only when the PPT button exists and is attached, which means it was enabled in
    	// preferences; otherwise the global flag is left untouched.
    	if(pptModeButton!=null&&pptModeButton.getParent()==this)
			handler.post(myTurnOnOffPPTModebutton);
	}

	public void CloseAllPopMenu()
	{
		// Pop-up menus belong to the explorer activity. When its static instance is null, nothing
		// is closed.
		if(WHExplorerAty.explorerAty!=null)
			WHExplorerAty.explorerAty.CloseAllPopMenu();
	}

}
