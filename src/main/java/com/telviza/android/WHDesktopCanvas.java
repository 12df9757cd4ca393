/*
 * Acts as the drawing surface and input bridge for a remote desktop session shown in an ImageView.
 * Drawing orders are handled here: fills, lines, polylines, screen, memory, pattern and three-way
 * blits, and glyphs. Each order is clipped against the inclusive bounds top/left/right/bottom,
 * then written into the backstore image through a RasterOp or native helpers; the view is
 * refreshed by reDraw, which posts to the UI handler. Touch and key events are turned into remote
 * coordinates or AWT-style key events and sent through myRdp or the Input's key adapter.
 * initializeCanvas resolves the server, connects and runs the protocol loop on a worker thread,
 * then returns to the main activity with a message built from how the session ended. IniCanvas
 * must run before any drawing, since it creates the RasterOp, the shared pixel buffer and the
 * backstore; onDraw clips to window rectangles supplied through ClipWindow, guarded by myLock.
 */
package com.telviza.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.NativeUtil;
import com.telviza.android.input.MyBaseInputConnection;
import com.telviza.android.keyboard.KeyboardMgr;
import com.telviza.rdp.Cache;
import com.telviza.rdp.DisplayInfo;
import com.telviza.rdp.Input;
import com.telviza.rdp.Input_Localised;
import com.telviza.rdp.Options;
import com.telviza.rdp.RDPBitmap;
import com.telviza.rdp.RasterOp;
import com.telviza.rdp.Rdesktop;
import com.telviza.rdp.RdesktopException;
import com.telviza.rdp.Rdp;
import com.telviza.rdp.RdpPacket_Localised;
import com.telviza.rdp.keymapping.KeyCode;
import com.telviza.rdp.keymapping.KeyCode_FileBased;
import com.telviza.rdp.orders.BoundsOrder;
import com.telviza.rdp.orders.Brush;
import com.telviza.rdp.orders.DestBltOrder;
import com.telviza.rdp.orders.LineOrder;
import com.telviza.rdp.orders.MemBltOrder;
import com.telviza.rdp.orders.PatBltOrder;
import com.telviza.rdp.orders.PolyLineOrder;
import com.telviza.rdp.orders.ScreenBltOrder;
import com.telviza.rdp.orders.TriBltOrder;
import com.telviza.softhub.TimerManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.netbios.NbtAddress;

import trunhoo.awt.Color;
import trunhoo.awt.Cursor;
import trunhoo.awt.Dimension;
import trunhoo.awt.Image;
import trunhoo.awt.Point;
import trunhoo.awt.image.IndexColorModel;

public class WHDesktopCanvas extends ImageView {
	@SuppressWarnings("unused")
	public boolean afterMenu;
	private static final int ROP2_AND = 8;
	public static final int META_MASK = 0;

	/**
	 * Mouse button values are distinct powers of two, so several buttons can be combined in one
	 * mask.
	 */
	public static final int MOUSE_BUTTON_NONE = 0;
	public static final int MOUSE_BUTTON_LEFT = 1;
	public static final int MOUSE_BUTTON_MIDDLE = 2;
	public static final int MOUSE_BUTTON_RIGHT = 4;
	public static final int MOUSE_BUTTON_SCROLL_UP = 8;
	public static final int MOUSE_BUTTON_SCROLL_DOWN = 16;
	/**
	 * Input message types for myRdp.sendInput; RDP_INPUT_MOUSE (0x8001) is the type every pointer
	 * method in this class sends.
	 */
	protected static final int RDP_INPUT_SYNCHRONIZE = 0;
	protected static final int RDP_INPUT_CODEPOINT = 1;
	protected static final int RDP_INPUT_VIRTKEY = 2;
	protected static final int RDP_INPUT_SCANCODE = 4;
	protected static final int RDP_INPUT_MOUSE = 0x8001;
	/**
	 * Pointer flags are OR-ed into the flags word of a mouse input; the 0x1800 sent by
	 * processPointerEvent is MOUSE_FLAG_MOVE | MOUSE_FLAG_BUTTON1, without the down bit.
	 */
	protected static final int MOUSE_FLAG_MOVE = 0x0800;
	protected static final int MOUSE_FLAG_BUTTON1 = 0x1000; // left
	protected static final int MOUSE_FLAG_BUTTON2 = 0x2000; // right
	protected static final int MOUSE_FLAG_BUTTON3 = 0x4000; // middle
	protected static final int MOUSE_FLAG_BUTTON4 = 0x0280;
	protected static final int MOUSE_FLAG_BUTTON5 = 0x0380;
	/**
	 * This is the same bit as (1 << 15), so mousePressed OR-ing both sets it once; a button flag
	 * without this bit is a release.
	 */
	protected static final int MOUSE_FLAG_DOWN = 0x8000;
	protected static final int RDP_KEYPRESS = 0;
	// KBD_FLAG_DOWN | KBD_FLAG_UP
	protected static final int RDP_KEYRELEASE = 0xC000;
	protected static final int KBD_FLAG_DOWN = 0x4000;
	protected static final int KBD_FLAG_UP = 0x8000;
	protected static final int KBD_FLAG_QUIET = 0x200;
	AbstractBitmapData bitmapData;

	/**
	 * Modifier bits compared in handleModifierKeyEvents: shift 0x01, alt 0x02 and ctrl 0x04 are
	 * separate bits, so each change can be detected on its own.
	 */
	public static final int ALT_MASK = 0x02;

	public static final int MIX_TRANSPARENT = 0;

	private static final int MIX_OPAQUE = 1;

	/**
	 * ROP2 codes match the literal opcodes passed to RasterOp in drawTriBltOrder: 6 xor, 8 and, 9
	 * nxor, 12 copy, 14 or.
	 */
	private static final int ROP2_NXOR = 9;

	public static final int ROP2_COPY = 12;

	private static final int ROP2_XOR = 6;

	private static final int ROP2_OR = 14;

	private static final int TEXT2_VERTICAL = 4;
	private static final int TEXT2_IMPLICIT_X = 32;

	public static final int SHIFT_MASK = 0x01;

	public static final int CTRL_MASK = 0x04;

	/**
	 * Zero-area region; onDraw clips to it so nothing of the backstore shows until initialisation
	 * has succeeded.
	 */
	static final Region emptyReg = new Region(0, 0, 0, 0);

	/**
	 * Disconnect reason codes turned into text by textDisconnectReason; initializeCanvas treats 1
	 * and 2 as ordinary endings and adds reason text for higher codes.
	 */
	public static final int exDiscReasonNoInfo = 0;
	public static final int exDiscReasonAPIInitiatedDisconnect = 1;
	public static final int exDiscReasonAPIInitiatedLogoff = 2;

	public static final int exDiscReasonServerIdleTimeout = 3;
	public static final int exDiscReasonServerLogonTimeout = 4;
	public static final int exDiscReasonReplacedByOtherConnection = 5;
	public static final int exDiscReasonOutOfMemory = 6;
	public static final int exDiscReasonServerDeniedConnection = 7;
	public static final int exDiscReasonServerDeniedConnectionFips = 8;

	/**
	 * Values accepted by setVirtualTaskbarInfo for virtualTaskbarAlign.
	 */
	static final int VIRTUAL_TASKBAR_ALIGN_TOP = 1;
	static final int VIRTUAL_TASKBAR_ALIGN_BOTTOM = 2;

	/**
	 * Licensing reasons start at 0x100, so they never collide with the session reasons 0 to 8.
	 */
	public static final int exDiscReasonLicenseInternal = 0x100;
	public static final int exDiscReasonLicenseNoLicenseServer = 0x101;
	public static final int exDiscReasonLicenseNoLicense = 0x102;
	public static final int exDiscReasonLicenseErrClientMsg = 0x103;
	public static final int exDiscReasonLicenseHwidDoesntMatchLicense = 0x104;
	public static final int exDiscReasonLicenseErrClientLicense = 0x105;
	public static final int exDiscReasonLicenseCantFinishProtocol = 0x106;
	public static final int exDiscReasonLicenseClientEndedProtocol = 0x107;
	public static final int exDiscReasonLicenseErrClientEncryption = 0x108;
	public static final int exDiscReasonLicenseCantUpgradeLicense = 0x109;
	public static final int exDiscReasonLicenseNoRemoteConnections = 0x10a;

	/**
	 * Static handle to the most recently constructed canvas; each constructor sets it and
	 * onDestroy clears it.
	 */
	public static WHDesktopCanvas gSofthubCanvas = null;

	/**
	 * While false, onDraw clips everything away; IniCanvas resets it and telvizaIniCompleted sets
	 * it on result code 1.
	 */
	public static boolean telvizaIniOk = false;

	public ConnectionBean connection;
	/**
	 * Built by IniCanvas and returned by both size getters, so they return null before IniCanvas
	 * runs.
	 */
	private Dimension dimension;
	public AbstractScaling scaling;
	Region canvasclipReg = null;
	Path mPath = new Path();
	Bitmap zoomBitmap = null;
	/**
	 * Created in IniCanvas; every drawing method that applies an opcode goes through it.
	 */
	private RasterOp rop = null;
	private Cursor previous_cursor = null;
	public boolean cameraButtonDown = false;
	KeyboardMgr keyMgr;

	/**
	 * Registers this view as the global canvas and gives it its own keyboard manager; no drawing
	 * state is built until IniCanvas.
	 */
	public WHDesktopCanvas(Context context) {
		super(context);
		serverDesktopOpen = false;
		gSofthubCanvas = this;
		keyMgr = new KeyboardMgr();
	}

	public WHDesktopCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		serverDesktopOpen = false;
		gSofthubCanvas = this;
		keyMgr = new KeyboardMgr();
	}

	void SetMyActivity(WHCanvasAty newActive) {
	}

	public void SetSofthubErrorMsg(String errorMsg) {
		softhubErrorMsg = errorMsg;
	}

	/**
	 * Sizes the clip bounds and buffers to the remote desktop, shares the pixel buffer with native
	 * code, attaches the protocol object and creates the backstore. Here right and bottom start at
	 * width and height (800 and 480 for an 800 by 480 desktop), while resetClip later uses width -
	 * 1 and height - 1.
	 */
	public void IniCanvas(Rdp rpdOjb) {
		try {
			keyboardOpenIniFlg = true;
			telvizaIniOk = false;
			top = 0;
			left = 0;
			width = WHGlobal.remoteDesktopWidth;
			height = WHGlobal.remoteDesktopHeight;
			right = left + width;
			bottom = top + height;
			rop = new RasterOp();
			dimension = new Dimension(width, height);
			// One int per remote pixel, for example 1024 * 768 = 786432 entries; this is the
			// largest area fillRectangle and patBltOrder will fill.
			cacheBufferSize = WHGlobal.remoteDesktopWidth * WHGlobal.remoteDesktopHeight;
			cacheBuffer = new int[cacheBufferSize];

			// The buffer has to be allocated before this call, since native code receives the
			// array itself together with its dimensions.
			NativeUtil.nativeSetCanvasInfo(
				cacheBuffer, 
				WHGlobal.remoteDesktopWidth, 
				WHGlobal.remoteDesktopHeight
			);
			registerCommLayer(rpdOjb);
			backstore = new WrappedImage(
				rpdOjb,
				this,
				WHGlobal.remoteDesktopWidth, 
				WHGlobal.remoteDesktopHeight,
				1);
			setBackgroundColor(0);
		}catch(Exception ex){
			returnToMainActivity("内存不足！");
		}catch(OutOfMemoryError ex){
			returnToMainActivity("内存不足！");
		}
	}
	
	/**
	 * Drops the canvas's references to the pixel buffer and the backstore and asks the runtime to
	 * collect; IniCanvas has to run again before any further drawing.
	 */
	public void MyReleaseRes() {
		cacheBuffer = null;
		backstore = null;
		System.gc();
	}

	public Dimension getMinimumSize() {
		return dimension;
	}

	public Dimension getPreferredSize() {
		return dimension;
	}

	public Rdp myRdp = null;
	protected IndexColorModel colormap = null;

	/**
	 * Keeps the palette and forwards it to the backstore, so IniCanvas must have created the
	 * backstore first.
	 */
	public void registerPalette(IndexColorModel cm) {
		colormap = cm;
		backstore.setIndexColorModel(cm);
	}

	private Input input = null;

	/**
	 * Builds the Input from this protocol object and whatever key map fbKeys holds at this moment.
	 */
	public void registerCommLayer(Rdp rdp) {
		myRdp = rdp;
		input = new Input_Localised(this, rdp, fbKeys);
	}

	/**
	 * With a protocol object already attached the Input is rebuilt at once; otherwise the map is
	 * only stored and picked up by registerCommLayer.
	 */
	public void registerKeyboard(KeyCode_FileBased keys) {
		fbKeys = keys;
		if (myRdp != null) {
			input = new Input_Localised(this, myRdp, keys);
		}
	}

	public String sKeys = null;
	public KeyCode keys = null;
	public KeyCode_FileBased fbKeys = null;

	private Cache cache = null;

	/**
	 * The cache is consulted by drawMemBltOrder and drawTriBltOrder for their source bitmaps.
	 */
	public void registerCache(Cache cache) {
		this.cache = cache;
	}

	public WrappedImage backstore;

	/**
	 * Decompresses straight into the backstore; the returned image replaces the field.
	 */
	public void displayCompressed(int x, int y, int width, int height, int size, RdpPacket_Localised data, int Bpp, IndexColorModel cm)
			throws RdesktopException {
		backstore = RDPBitmap.decompressImgDirect(width, height, size, data, Bpp, cm, x, y, backstore);
	}

	public void displayImage(Image img, int x, int y) throws RdesktopException {

	}

	public void mySetPixels(int x, int y, int color) {

	}

	/**
	 * Writes into the Android bitmap directly, bypassing the clip bounds and raster operations.
	 */
	public void WHSetPixels(int[] data, int offset, int stride, int x, int y, int width, int height) {
		backstore.mbitmap.setPixels(data, offset, stride, x, y, width, height);
	}

	public void mySetPixels(int x, int y, int cx, int cy, int[] data, int h, int w) {
	}

	/**
	 * Rows are read from data starting at index 0 with stride w and placed at (x, y) as a cx by cy
	 * block.
	 */
	public void displayImage(int[] data, int w, int h, int x, int y, int cx, int cy) throws RdesktopException {
		backstore.mbitmap.setPixels(data, 0, w, x, y, cx, cy);
	}

	/**
	 * Reads the cx by cy block at (x, y) with row stride cx from offset 0; the null buffer
	 * argument leaves allocation to getRGB.
	 */
	public int[] getImage(int x, int y, int cx, int cy) {
		return backstore.getRGB(x, y, cx, cy, null, 0, cx);
	}

	/**
	 * Writes the block with no colour conversion and then schedules a full redraw.
	 */
	public void putImage(int x, int y, int cx, int cy, int data[]) {
		backstore.setRGBNoConversion(x, y, cx, cy, data, 0, cx);
		reDraw();
	}

	/**
	 * Runs on the handler's thread; clears showDesktopInfo the first time and then pushes the
	 * backstore into this view.
	 */
	private Runnable reDraw = new Runnable() {
		public void run() {
			if (showDesktopInfo) showDesktopInfo = false;
			backstore.updateView(WHDesktopCanvas.this);
		}
	};

	/**
	 * Posts only while repaints are enabled; after disableRepaints no new redraws are queued,
	 * though runnables already in the queue still run.
	 */
	public void reDraw() {
		if (repaintsEnabled) {
			handler.post(reDraw);
		}
	}

	/**
	 * Bounds are inclusive, so the last drawable column is width - 1.
	 */
	public void resetClip() {
		top = 0;
		left = 0;
		right = width - 1;
		bottom = height - 1;
	}

	/**
	 * Takes the order's bounds as inclusive limits for every later draw until the next setClip or
	 * resetClip.
	 */
	public void setClip(BoundsOrder bounds) {
		top = bounds.getTop();
		left = bounds.getLeft();
		right = bounds.getRight();
		bottom = bounds.getBottom();
	}

	public void movePointer(int x, int y) {
	}

	/**
	 * Inclusive clip bounds used by all drawing methods, plus the backstore size; the 800 by 480
	 * defaults hold only until IniCanvas.
	 */
	public int top = 0, left = 0, bottom = 480, right = 800, width = 800, height = 480;
	public int cacheBufferSize = 0;
	/**
	 * Scratch pixel array shared with native code; fills and patterns are built at its tail before
	 * being applied to the backstore.
	 */
	public int[] cacheBuffer = null;

	/**
	 * Clips the rectangle and fills it with one colour. Example with clip 0..799: x = 790, cx = 20
	 * gives right = 809, cut to 799, so cx = 10; x = -5, cx = 20 gives right = 14 and x = 0, so cx
	 * = 15.
	 */
	public final void fillRectangle(int x, int y, int cx, int cy, int color) {

		// Rectangles starting past the right or bottom edge are dropped here; those starting left
		// of or above the clip are clamped below.
		if (x > right || y > bottom) {
			return;
		}

		int Bpp = Options.Bpp;
		// At 3 bytes per pixel the red and blue bytes are swapped, for example 0x112233 becomes
		// 0x332211.
		final int color24 = RDPBitmap.convertTo24(color);

		if (Bpp == 3) {
			color = ((color24 & 0xFF) << 16) | (color24 & 0xFF00) | ((color24 & 0xFF0000) >> 16);
		} else {
			color = color24;
		}

		int right = x + cx - 1;
		if (right > this.right)
			right = this.right;
		if (x < this.left)
			x = this.left;

		cx = right - x + 1;

		int bottom = y + cy - 1;
		if (bottom > this.bottom)
			bottom = this.bottom;
		if (y < this.top)
			y = this.top;

		cy = bottom - y + 1;

		// Rejects rectangles emptied by clipping and any larger than the buffer; the long cast
		// keeps cx * cy from overflowing int.
		if (cx <= 0 || cy <= 0 || (long) cx * cy > cacheBufferSize) {
			return;
		}

		// the fill colour is written into the tail of the shared cache buffer
		int offset = cacheBufferSize - cx * cy;
        NativeUtil.nativeArraySet(cacheBuffer,offset,color);
		// Stride cx makes setRGB read the filled tail as cy rows of cx pixels.
		backstore.setRGB(x, y, cx, cy, cacheBuffer, offset, cx);
		repaint(x, y, cx, cy);
	}

	/**
	 * Widths of 0 or less become 1. The repaint box is the endpoints' bounding box: (10,5) to
	 * (3,9) gives x 3, y 5, width 8, height 5.
	 */
	public void drawLine_android(int x1, int y1, int x2, int y2, int color, int opcode, int lineWidth) {
		if (lineWidth <= 0) lineWidth = 1;
		backstore.drawLine(x1, y1, x2, y2, lineWidth, color, opcode);
		int x_min = (x1<x2)?x1:x2;
		int x_max = (x1>x2)?x1:x2;
		int y_min = (y1<y2)?y1:y2;
		int y_max = (y1>y2)?y1:y2;
		repaint(x_min,y_min,x_max-x_min+1,y_max-y_min+1);
	}
	
	/**
	 * Converts the colour to 24 bits once; lines along an axis take the span path, and all others
	 * are stepped with Bresenham and drawn through setPixel, which swaps the colour and clips each
	 * point.
	 */
	public void drawLine(int x1, int y1, int x2, int y2, int scolor, int opcode, int lineWidth) {
		int color = RDPBitmap.convertTo24(scolor);
		if (x1 == x2 || y1 == y2) {
			drawLineVerticalHorizontal(x1, y1, x2, y2, color, opcode);
			return;
		}
		// Bresenham line
		int dx_abs = x2 - x1;
		int dy_abs = y2 - y1;
		int xinc1 = 0, yinc1 = 0;
		int xinc2 = 0, yinc2 = 0;

		if (dx_abs < 0) {
			dx_abs = -dx_abs;
			xinc1 = -1;
		} else {
			xinc1 = 1;
		}
		if (dy_abs < 0) {
			dy_abs = -dy_abs;
			yinc1 = -1;
		} else {
			yinc1 = 1;
		}

		int den = 0, num = 0, num_add = 0, num_pixels = 0;

		// The longer axis advances every step and the other advances when the accumulated error
		// reaches den. Trace (0,0) to (4,2): den 4, num 2, num_add 2, giving points (0,0), (1,1),
		// (2,1), (3,2), (4,2).
		if (dx_abs >= dy_abs) // x is independent var
		{
			xinc2 = xinc1;
			xinc1 = 0;
			den = dx_abs;
			num = dx_abs / 2;
			num_add = dy_abs;
			num_pixels = dx_abs;
		} else // y is independent var
		{
			yinc2 = yinc1;
			yinc1 = 0;
			den = dy_abs;
			num = dy_abs / 2;
			num_add = dx_abs;
			num_pixels = dy_abs;
		}
		int curpixel = 0, x = x1, y = y1;
		// Runs num_pixels + 1 times so both endpoints are drawn.
		while (curpixel <= num_pixels) {
			setPixel(opcode, x, y, color);
			num += num_add;
			if (num >= den)
			{
				num -= den;
				x += xinc1;
				y += yinc1;
			}
			x += xinc2;
			y += yinc2;
			curpixel++;
		}
		int x_min = (x1<x2)?x1:x2;
		int x_max = (x1>x2)?x1:x2;
		int y_min = (y1<y2)?y1:y2;
		int y_max = (y1>y2)?y1:y2;
		repaint(x_min,y_min,x_max-x_min+1,y_max-y_min+1);
		
	}

	/**
	 * Draws an axis-aligned line as a span of single-pixel raster operations. The span starts at
	 * the lower coordinate and covers as many pixels as the difference between the ends, so 10 to
	 * 14 draws 10 through 13; the colour is byte-swapped here for 3 bytes per pixel.
	 */
	public void drawLineVerticalHorizontal(int start_x, int start_y, int end_x, int end_y, int color, int opcode) {
		color = swapForBpp3(color);
		
		if (start_y == end_y) {
			// A horizontal line whose row lies outside top..bottom draws nothing; the ends are
			// then clamped to left and right.
			if (start_y < top || start_y > bottom){
				return;
			}
			else if (end_x > start_x) {
				if (start_x < left)
					start_x = left;
				if (end_x > right)
					end_x = right;
				int pbackstore = width * start_y + start_x;
				int tempSpan = end_x - start_x;
				for (int i = 0; i < tempSpan; i++) {
					rop.do_pixel(opcode, backstore, start_x + i, start_y, color);
					pbackstore = pbackstore + 1;
				}
				repaint(start_x, start_y, tempSpan + 1, 1);
			} else {
				if (end_x < left)
					end_x = left;
				if (start_x > right)
					start_x = right;
				int pbackstore = width * start_y + start_x;
				int tempSpan = start_x - end_x;
				for (int i = 0; i < start_x - end_x; i++) {
					rop.do_pixel(opcode, backstore, end_x + i, start_y, color);
					pbackstore = pbackstore - 1;
				}
				repaint(end_x, start_y, tempSpan + 1, 1);
			}
		} else {
			// A vertical line whose column lies outside left..right draws nothing; the ends are
			// then clamped to top and bottom.
			if (start_x < left || start_x > right){
				return;
			}
			else if (end_y > start_y) { // vertical
				if (start_y < top)
					start_y = top;
				if (end_y > bottom)
					end_y = bottom;
				int pbackstore = width * start_y + start_x;
				int tempSpan = end_y - start_y;
				for (int i = 0; i < tempSpan; i++) {
					rop.do_pixel(opcode, backstore, start_x, start_y + i, color);
					pbackstore = pbackstore + width;
				}
				repaint(start_x, start_y, 1, tempSpan + 1);
			} else {
				if (end_y < top)
					end_y = top;
				if (start_y > bottom)
					start_y = bottom;
				int pbackstore = width * start_y + start_x;
				int tempSpan = start_y - end_y;
				for (int i = 0; i < tempSpan; i++) {
					rop.do_pixel(opcode, backstore, start_x, end_y + i, color);
					pbackstore = pbackstore - width;
				}
				repaint(start_x, end_y, 1, tempSpan + 1);
			}
		}
	}

	/**
	 * The order's opcode is reduced by 1 before it reaches the raster operation, and the line is
	 * drawn one pixel wide.
	 */
	public void drawLineOrder(LineOrder line) {
		final int startX = line.getStartX();
		final int startY = line.getStartY();
		final int endX = line.getEndX();
		final int endY = line.getEndY();
		final int fgcolor = line.getPen().getColor();
		final int opcode = line.getOpcode()-1;
		drawLine(startX,startY,endX,endY,fgcolor,opcode,1);
	}

	/**
	 * Uses the same clipping as fillRectangle and applies the opcode to the destination alone,
	 * passing a null source.
	 */
	public void drawDestBltOrder(DestBltOrder destblt) {
		int x = destblt.getX();
		int y = destblt.getY();
		if (x > right || y > bottom) {
			return;
		}

		int cx = destblt.getCX();
		int cy = destblt.getCY();

		int right = x + cx - 1;
		if (right > this.right)
			right = this.right;
		if (x < this.left)
			x = this.left;

		cx = right - x + 1;

		int bottom = y + cy - 1;
		if (bottom > this.bottom)
			bottom = this.bottom;
		if (y < this.top)
			y = this.top;

		cy = bottom - y + 1;

		if (cx <= 0 || cy <= 0) {
			return;
		}

		rop.do_array(destblt.getOpcode(), backstore, width, x, y, cx, cy, null, 0, 0, 0, 0);
		repaint(x, y, cx, cy);
	}

	/**
	 * Copies within the backstore itself, with stride width as the source stride.
	 */
	public void drawScreenBltOrder(ScreenBltOrder screenblt) {
		int x = screenblt.getX();
		int y = screenblt.getY();
		if (x > right || y > bottom) {
			return;
		}

		int cx = screenblt.getCX();
		int cy = screenblt.getCY();
		int srcx = screenblt.getSrcX();
		int srcy = screenblt.getSrcY();

		int right = x + cx - 1;
		if (right > this.right)
			right = this.right;
		if (x < this.left)
			x = this.left;

		cx = right - x + 1;

		int bottom = y + cy - 1;
		if (bottom > this.bottom)
			bottom = this.bottom;
		if (y < this.top)
			y = this.top;

		cy = bottom - y + 1;

		if (cx <= 0 || cy <= 0) {
			return;
		}

		// The source corner moves by as much as clipping moved the destination: x = -3 clamped to
		// 0 with srcx 100 gives srcx 103.
		srcx = srcx + x - screenblt.getX();
		srcy = srcy + y - screenblt.getY();

		rop.do_array(screenblt.getOpcode(), backstore, width, x, y, cx, cy, null, 0, width, srcx, srcy);
		repaint(x, y, cx, cy);
	}

	/**
	 * Clips like drawScreenBltOrder but takes its source from a cached bitmap, with the bitmap's
	 * own width as stride.
	 */
	public void drawMemBltOrder(MemBltOrder memblt) {
		int x = memblt.getX();
		int y = memblt.getY();
		if (x > right || y > bottom) {
			return;
		}

		int cx = memblt.getCX();
		int cy = memblt.getCY();
		int srcx = memblt.getSrcX();
		int srcy = memblt.getSrcY();
		int right = x + cx - 1;
		if (right > this.right)
			right = this.right;
		if (x < this.left)
			x = this.left;

		cx = right - x + 1;

		int bottom = y + cy - 1;
		if (bottom > this.bottom)
			bottom = this.bottom;
		if (y < this.top)
			y = this.top;

		cy = bottom - y + 1;

		if (cx <= 0 || cy <= 0) {
			return;
		}

		srcx = srcx + x - memblt.getX();
		srcy = srcy + y - memblt.getY();
		RDPBitmap bitmap = null;
		// A failed cache lookup leaves bitmap null, and the order then draws nothing.
		try {
			bitmap = cache.getBitmap(memblt.getCacheID(), memblt.getCacheIDX());
		} catch (RdesktopException e) {
		}
		if (bitmap != null) {
			rop.do_array(memblt.getOpcode(), backstore, width, x, y, cx, cy, bitmap.getBitmapData(), 0, bitmap.getWidth(), srcx, srcy);
			repaint(x, y, cx, cy);
		}
	}

	// At 3 bytes a pixel the wire colour is blue-green-red, swapped as fillRectangle and setPixel do.
	private static int swapForBpp3(int color24) {
		return Options.Bpp == 3 ? ((color24 & 0xFF) << 16) | (color24 & 0xFF00) | ((color24 & 0xFF0000) >> 16) : color24;
	}

	/**
	 * Converts both colours, clips, and applies the brush through the opcode. There is no early
	 * edge check because clipping covers it: with x past right, cx becomes right - x + 1, which is
	 * 0 or less, and the method returns.
	 */
	public void patBltOrder(int opcode, int x, int y, int cx, int cy, int fgcolor, int bgcolor, Brush brush) {
		final int fgcolor24 = swapForBpp3(RDPBitmap.convertTo24(fgcolor));
		final int bgcolor24 = swapForBpp3(RDPBitmap.convertTo24(bgcolor));
		int right = x + cx - 1;
		if (right > this.right)
			right = this.right;
		if (x < this.left)
			x = this.left;

		cx = right - x + 1;

		int bottom = y + cy - 1;
		if (bottom > this.bottom)
			bottom = this.bottom;
		if (y < this.top)
			y = this.top;

		cy = bottom - y + 1;

		if (cx <= 0 || cy <= 0 || (long) cx * cy > cacheBufferSize) {
			return;
		}

		// Style 0 fills the buffer tail with the foreground colour; style 3 has native code expand
		// the pattern bytes from the brush origin in foreground and background colours. Style 2
		// only prints, and other styles draw nothing.
		switch (brush.getStyle()) {
		case 0: // Solid
			int offset = cacheBufferSize - cx * cy;
			NativeUtil.nativeArraySet(cacheBuffer, offset, fgcolor24);
			rop.do_array(opcode, backstore, width, x, y, cx, cy, cacheBuffer, offset, cx, 0, 0);
			repaint(x, y, cx, cy);
			break;
		case 2: // Hatch
			System.out.println("hatch");
			break;
		case 3: // Pattern
			int brushx = brush.getXOrigin();
			int brushy = brush.getYOrigin();
			byte[] pattern = brush.getPattern();

			byte[] ipattern = pattern;

			// The pattern is built at the same tail offset as the solid fill, so both reuse the
			// end of the shared buffer.
			offset = cacheBufferSize - cx * cy;
			NativeUtil.nativePatBltOrder(cacheBuffer, offset, cx, cy, ipattern, brushx, brushy, fgcolor24, bgcolor24);
			rop.do_array(opcode, backstore, width, x, y, cx, cy, cacheBuffer, offset, cx, 0, 0);
			repaint(x, y, cx, cy);
			break;
		default:
		}
	}

	/**
	 * Drops orders that start past the right or bottom edge, then hands the rest to patBltOrder,
	 * which does the clipping.
	 */
	public void drawPatBltOrder(PatBltOrder patblt) {
		Brush brush = patblt.getBrush();
		int x = patblt.getX();
		int y = patblt.getY();

		if (x > right || y > bottom) {
			return;
		}

		int cx = patblt.getCX();
		int cy = patblt.getCY();
		int fgcolor = patblt.getForegroundColor();
		int bgcolor = patblt.getBackgroundColor();
		int opcode = patblt.getOpcode();

		patBltOrder(opcode, x, y, cx, cy, fgcolor, bgcolor, brush);
	}

	/**
	 * Clips like the other blits, then builds three opcodes, 184, 105 and 192, from a pattern pass
	 * and a bitmap pass; any other opcode copies the cached bitmap.
	 */
	public void drawTriBltOrder(TriBltOrder triblt) {
		int x = triblt.getX();
		int y = triblt.getY();
		if (x > right || y > bottom) {
			return;
		}
		int cx = triblt.getCX();
		int cy = triblt.getCY();
		int srcx = triblt.getSrcX();
		int srcy = triblt.getSrcY();

		int fgcolor = triblt.getForegroundColor();
		int bgcolor = triblt.getBackgroundColor();
		Brush brush = triblt.getBrush();

		int right = x + cx - 1;
		if (right > this.right)
			right = this.right;
		if (x < this.left)
			x = this.left;

		cx = right - x + 1;

		int bottom = y + cy - 1;
		if (bottom > this.bottom)
			bottom = this.bottom;
		if (y < this.top)
			y = this.top;

		cy = bottom - y + 1;

		if (cx <= 0 || cy <= 0) {
			return;
		}

		RDPBitmap bitmap = null;
		try {
			bitmap = cache.getBitmap(triblt.getCacheID(), triblt.getCacheIDX());

			switch (triblt.getOpcode()) {
			// Pattern xor, then bitmap AND, then the same pattern xor again, all over the clipped
			// area.
			case 184:
				patBltOrder(6/* GXxor */, x, y, cx, cy, fgcolor, bgcolor, brush);
				rop.do_array(8/* GXand */, backstore, width, x, y, cx, cy, bitmap.getBitmapData(), 0, bitmap.getWidth(), srcx, srcy);
				patBltOrder(6/* GXxor */, x, y, cx, cy, fgcolor, bgcolor, brush);
				break;
			case 105:
				rop.do_array(6/* GXxor */, backstore, width, x, y, cx, cy, bitmap.getBitmapData(), 0, bitmap.getWidth(), srcx, srcy);
				patBltOrder(9/* GXnxor */, x, y, cx, cy, fgcolor, bgcolor, brush);
				break;
			case 192:
				rop.do_array(12/* GXCopy */, backstore, width, x, y, cx, cy, bitmap.getBitmapData(), 0, bitmap.getWidth(), srcx, srcy);
				patBltOrder(8/* GXand */, x, y, cx, cy, fgcolor, bgcolor, brush);
				break;
			default:
				rop.do_array(12/* GXCopy */, backstore, width, x, y, cx, cy, bitmap.getBitmapData(), 0, bitmap.getWidth(), srcx, srcy);
				break;
			}
		} catch (RdesktopException e) {
		}
	}

	/**
	 * Reads one signed delta and advances offset[0], so consecutive calls walk the buffer. Bit 7
	 * adds a second byte and bit 6 is the sign: 0x05 gives 5, 0x45 gives -59, 0x81 0x10 gives 272,
	 * 0xC0 0x10 gives -16368.
	 */
	static int parse_delta(byte[] buffer, int[] offset) {
		int value;
		int two_byte = 0;

		value = buffer[offset[0]++] & 0xff;
		two_byte = value & 0x80;

		// bit 6 is the sign bit of the delta
		if ((value & 0x40) != 0) {
			// Sign-extends the six value bits by setting every bit above them.
			value |= ~0x3f;
		} else
			value &= 0x3f;

		if (two_byte != 0) {
			value = value << 8 | (buffer[offset[0]++] & 0xff);
		}
		return value;
	}

	/**
	 * Draws a chain of lines, each starting where the last ended; flag bytes precede the deltas.
	 * Each line uses a two-bit pair from the current flag byte: 0x40 reads an x delta and 0x80
	 * reads a y delta. Drawing stops after lines segments or when the delta index reaches
	 * datasize.
	 */
	public void drawPolyLineOrder(PolyLineOrder polyline) {
		int x = polyline.getX();
		int y = polyline.getY();

		int fgcolor = polyline.getForegroundColor();

		int datasize = polyline.getDataSize();
		byte[] databytes = polyline.getData();
		int lines = polyline.getLines();
		int flags = 0;

		int index = 0;
		int xfrom;
		int yfrom;
		// the delta data starts after the flag bytes (one per four lines)
		int[] data = new int[] { (lines - 1) / 4 + 1 };

		int opcode = polyline.getOpcode()-1;

		for (int line = 0; line < lines && data[0] < datasize; line++) {
			xfrom = x;
			yfrom = y;

			if (line % 4 == 0) {
				flags = databytes[index++];
			}

			// A pair with neither bit set reads both deltas.
			if ((flags & 0xc0) == 0)
				flags |= 0xc0;

			if ((flags & 0x40) != 0)
				x += parse_delta(databytes, data);
			if ((flags & 0x80) != 0)
				y += parse_delta(databytes, data);

			drawLine(xfrom, yfrom, x, y, fgcolor, opcode, 1);

			// Shifts the next line's pair into bits 7 and 6.
			flags <<= 2;
		}
	}

	/**
	 * Swaps red and blue at 3 bytes per pixel and silently drops points outside the inclusive
	 * clip.
	 */
	public void setPixel(int opcode, int x, int y, int color) {
		int Bpp = Options.Bpp;

		if (Bpp == 3) {
			color = ((color & 0xFF) << 16) | (color & 0xFF00) | ((color & 0xFF0000) >> 16);
		}

		if (x < left || x > right || y < top || y > bottom) {
			return;
		} else {
			rop.do_pixel(opcode, backstore, x, y, color);
		}
	}

	/**
	 * Renders a glyph by copying the clipped target area into textBuffer, letting native code
	 * combine glyph bits with it, and writing the area back. The native call gets both the
	 * unclipped box, to place the glyph bits, and the clipped one, for the pixels actually
	 * present.
	 */
	public void drawGlyph(int mixmode, int x, int y, int cx, int cy, byte[] glyph, int bgcolor, int fgcolor) {

		int Bpp = Options.Bpp;
		final int fgcolor24 = RDPBitmap.convertTo24(fgcolor);
		final int bgcolor24 = RDPBitmap.convertTo24(bgcolor);

		if (Bpp == 3) {
			fgcolor = ((fgcolor24 & 0xFF) << 16) | (fgcolor24 & 0xFF00) | ((fgcolor24 & 0xFF0000) >> 16);
			bgcolor = ((bgcolor24 & 0xFF) << 16) | (bgcolor24 & 0xFF00) | ((bgcolor24 & 0xFF0000) >> 16);
		} else {
			fgcolor = fgcolor24;
			bgcolor = bgcolor24;
		}
		if (x > right || y > bottom)
			return;

		int right = x + cx - 1;
		if (right > this.right)
			right = this.right;
		int newx = x;
		if (x < this.left)
			newx = this.left;

		int newcx = right - newx + 1;

		int bottom = y + cy - 1;
		if (bottom > this.bottom)
			bottom = this.bottom;
		int newy = y;
		if (y < this.top)
			newy = this.top;

		int newcy = bottom - newy + 1;

		// Also trims the area to the bitmap's real size in case the clip bounds extend past it.
		if (newx + newcx > backstore.mbitmap.getWidth()) {
			newcx = backstore.mbitmap.getWidth() - newx;
		}
		if (newy + newcy > backstore.mbitmap.getHeight()) {
			newcy = backstore.mbitmap.getHeight() - newy;
		}

		// The area sits at the buffer's tail; if it does not fit, the buffer is replaced by one of
		// exactly the needed size. Example: 500 slots and a 30 by 20 glyph needs 600, so a new
		// 600-slot buffer is used from offset 0.
		int neededBufferSize = newcx * newcy;
		int offset = textBufferSize - neededBufferSize;
		int srcWidth = newcx;
		if (offset < 0) {
			textBuffer = new int[neededBufferSize];
			textBufferSize = neededBufferSize;
			offset = 0;
		}

		if (newcx > 0 && newcy > 0) {

			backstore.mbitmap.getPixels(textBuffer, offset, srcWidth, newx, newy, newcx, newcy);
			
			NativeUtil.nativeDrawGlyph(
				width,
				mixmode,
				0, //cacheid
				x,
				y,
				cx,
				cy,
				newx,
				newy,
				newcx,
				newcy,
				glyph, 
				bgcolor,
				fgcolor,
				textBuffer, 
				offset
			);

			backstore.mbitmap.setPixels(textBuffer, offset, srcWidth, newx, newy, newcx, newcy);

			repaint(newx, newy, newcx, newcy);
		}
	}

	/**
	 * Capacity of textBuffer; drawGlyph only ever grows it.
	 */
	int textBufferSize = 500;
	int textBuffer[] = new int[textBufferSize];

	/**
	 * Cache index 1 selects predefined cursor 3; every other index gets the default cursor.
	 */
	protected Cursor createCustomCursor(Image wincursor, Point p, String s, int cache_idx) {
		if (cache_idx == 1) {
			return Cursor.getPredefinedCursor(3);
		} else {
			return Cursor.getDefaultCursor();
		}
	}

	/**
	 * Focus changes are forwarded only once registerCommLayer has created the Input.
	 */
	public void lostFocus() {
		if (input != null) {
			input.lostFocus();
		}
	}

	public void gainedFocus() {
		if (input != null) {
			input.gainedFocus();
		}
	}

	/**
	 * Unlike the focus methods this dereferences input without a check, so registerCommLayer must
	 * have run.
	 */
	public void triggerReadyToSend() {
		input.triggerReadyToSend();
	}

	public Input getInput() {
		return input;
	}

	/**
	 * With no scaling set the scale is 1, so visible sizes equal view sizes.
	 */
	public float getScale() {
		return scaling == null ? 1.0f : scaling.getScale();
	}

	/**
	 * View width divided by the scale, rounded half up: 1080 at scale 1.5 gives 720.
	 */
	public int getVisibleWidth() {
		double dFwidth = getWidth();
		float coeff = getScale();

		return (int) (dFwidth / coeff + 0.5);

	}

	public int getVisibleHeight() {
		double dFheight = getHeight();
		float coeff = getScale();

		return (int) (dFheight / coeff + 0.5);
	}

	public final void repaint(int offsetx, int offsety, int width, int height) {
	}

	public void setCursor(Cursor c) {
	}

	/**
	 * Maps a screen touch back to remote pixels through the shared canvas matrix: (raw -
	 * translation) / scale, so raw x 500 with translation 100 and scale 2 gives 200. Outside
	 * fullscreen the status bar height is removed from raw y first.
	 */
	public boolean processPointerEvent(MotionEvent evt, boolean downEvent) {

    	float[] values = new float[9];
		WHApplication.myApplication.remoteDesktopCanvasMgr.matrix.getValues(values);

        // map the raw screen position back through the canvas matrix
        int remotex = (int)((-values[Matrix.MTRANS_X] + evt.getRawX()) / values[Matrix.MSCALE_X]);
        int screenY = (int)evt.getRawY();
        if( !WHGlobal.fullscreen )screenY -= WHGlobal.getStatusBarHeight();
        int remotey = (int)((-values[Matrix.MTRANS_Y] + screenY) / values[Matrix.MSCALE_Y]);
    	
        return processPointerEvent( remotex, remotey, evt.getAction() , evt.getMetaState(), downEvent);
	}
	
	/**
	 * Uses the view-local coordinates as they are, and the six-argument overload it calls only
	 * pans and reports the event as handled.
	 */
	public boolean processPointerEvent(MotionEvent evt, boolean downEvent, boolean useRightButton) {
        int remotex = (int)(evt.getX());
        int remotey = (int)(evt.getY());
    	
        return processPointerEvent( remotex, remotey, evt.getAction() , evt.getMetaState(), downEvent, useRightButton);
	}

	boolean processPointerEvent(int x, int y, int action, int modifiers, boolean mouseIsDown, boolean useRightButton) {
		panToMouse();
		return true;
	}

	/**
	 * Stops sampling the soft keyboard's top edge; the keyboard height becomes the local screen
	 * height minus the largest sampled top. A maximum of 0 leaves keyboardHeight as it was; the
	 * maximum is reset for the next spy.
	 */
	public void StopKeyboardHeightSpy()
	{
		keyboarHeightSpyBegin = false;
		
		if( keyboardTopSpyMaxValue > 0 )
		{
			DisplayInfo.keyboardHeight = WHGlobal.localDesktopHeight - keyboardTopSpyMaxValue;
			AdjustImageViewXOffsetPos(cursorPos_x,cursorPos_y);
		}
		keyboardTopSpyMaxValue = 0;
	}

	boolean keyboarOpened = false;
    boolean serverDesktopOpen = false;
	public boolean keyboarHeightSpyBegin = false;
    int keyboardTopSpyMaxValue = 0;

/**
 * The point (1, localHeight - 50) is reserved: it closes the keyboard state when the keyboard is
 * open and no height spy runs, and it is never sent as a click. Other points are divided by the
 * scale and shifted by the screen offsets, so x 300 at scale 1.5 with offset 10 is sent as 190.
 */
public void mousePressed(int x, int y, int eventID, int modifiers){
	int tx = 1;
	int ty = WHGlobal.localDesktopHeight - 50;
	if(keyboarOpened && !keyboarHeightSpyBegin && (x == tx && y == ty) )
	{
		keyboarOpened = false;
		keyboardOpenHandler();
	}
	if( !((x == tx && y == ty) ))
	{
		int offsetY = y - DisplayInfo.screenOffsetY;
		myRdp.sendInput(Input.getTime(), RDP_INPUT_MOUSE, (1 << 15) |MOUSE_FLAG_DOWN | MOUSE_FLAG_BUTTON1, 
				(int)(x/DisplayInfo.scaleValue)-DisplayInfo.getScreenOffsetWidth(), 
				(int)(y/DisplayInfo.scaleValue)-DisplayInfo.getScreenOffsetHeight());
	}
}
/**
 * Same reserved point and coordinate mapping as mousePressed, but sends a right-button press.
 */
public void mouse_right_Pressed(int x, int y, int eventID, int modifiers){
	int newy=(int)(y/DisplayInfo.scaleValue)-DisplayInfo.getScreenOffsetHeight();
	int newx=(int)(x/DisplayInfo.scaleValue)-DisplayInfo.getScreenOffsetWidth();
	int tx = 1;
	int ty = WHGlobal.localDesktopHeight - 50;
	if( x == tx && y == ty )
		return;
	myRdp.sendInput(Input.getTime(), RDP_INPUT_MOUSE, (1<<15)|MOUSE_FLAG_DOWN  | MOUSE_FLAG_BUTTON2, 
			newx, newy);
}

/**
 * Sends button 2 without the down flag, which the remote side reads as the right button's release.
 */
public void mouse_right_Released(int x, int y, int eventID, int modifiers){
	int newy=(int)(y/DisplayInfo.scaleValue)-DisplayInfo.getScreenOffsetHeight();
	int newx=(int)(x/DisplayInfo.scaleValue)-DisplayInfo.getScreenOffsetWidth();
	int tx = 1;
	int ty = WHGlobal.localDesktopHeight - 50;
	if( x == tx && y == ty )
		return;
	int time1=Input.getTime();
	myRdp.sendInput(time1, RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON2,newx, newy);
}
/**
 * A long press that moved 5 pixels or less in both directions becomes a right click: the left
 * button is released at (-10, -10), then a right press and release are sent at the point, and the
 * long-press flag is cleared. Otherwise the left button is released at the mapped point.
 */
public void mouseReleased(int x, int y, int eventID, int modifiers){
	int tx = 1;
	int ty = WHGlobal.localDesktopHeight - 50;
	if( x == tx && y == ty )
		return;
	int newy=(int)(y/DisplayInfo.scaleValue)-DisplayInfo.getScreenOffsetHeight();
	int newx=(int)(x/DisplayInfo.scaleValue)-DisplayInfo.getScreenOffsetWidth();
	int time1=Input.getTime();
	int extFlg = MOUSE_FLAG_BUTTON1;
	int diffX = Math.abs(mouseDownPosX-x);
	int diffY = Math.abs(mouseDownPosY-y);
	if( MouseGestureDetectorListener.LongPressFlg && diffX <= 5 && diffY <= 5 )
	{
		// a long press without movement releases the left button off-screen and sends a right click
		myRdp.sendInput(time1, RDP_INPUT_MOUSE, extFlg, -10, -10);
		time1=Input.getTime();
		myRdp.sendInput(time1, RDP_INPUT_MOUSE, (1 << 15) |MOUSE_FLAG_DOWN | MOUSE_FLAG_BUTTON2,newx, newy);
		time1=Input.getTime();
		myRdp.sendInput(time1, RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON2,newx, newy);

		MouseGestureDetectorListener.LongPressFlg = false;
	}else
	{
		myRdp.sendInput(time1, RDP_INPUT_MOUSE, extFlg, newx, newy);
	}
	mouseDownPosX = 0;
	mouseDownPosY = 0;
}
/**
 * Clears the press state and scroll flag so the next down event starts fresh.
 */
public void ResetPointerEvent()
{
	mousePressedFlg = false;
	mouseDownPosX = 0;
	mouseDownPosY = 0;
	scrolling = false;
}
public int cursorPos_x=0;
public int cursorPos_y=0;
/**
 * Created with no Looper, so it is bound to the thread that constructs the canvas; redraws and
 * dialog work are posted to it.
 */
public Handler handler = new Handler();
int oldModifiers = 0;
int virtualTaskbarAlign = VIRTUAL_TASKBAR_ALIGN_TOP;
boolean showVirtualTaskbar = true;

/**
 * Alignment changes only for positive values; a show flag of 0 hides the taskbar and any other
 * value shows it. A redraw is then scheduled.
 */
public void setVirtualTaskbarInfo(int align,int showFlg)
{
	if( align > 0 )
		virtualTaskbarAlign = align;
	
	if( 0 == showFlg )
		showVirtualTaskbar = false;
	else
		showVirtualTaskbar = true;
	
	if( showVirtualTaskbar  && keyboarOpened )
	{
	}
	reDraw();
}
/**
 * While the keyboard is open screen dragging is forced on and the previous setting saved; on close
 * the saved setting is restored. Calls must alternate open and close, or the saved value is
 * overwritten with the forced one.
 */
public void keyboardOpenHandler()
{
	if( this.keyboarOpened )
	{
		WHGlobal.lastEnableDragSceenStatus = WHGlobal.enableDragSceen;
		WHGlobal.enableDragSceen  = true;
		WHApplication.myApplication.RefreshScreenDragToobarButton();
	}else
	{
		WHGlobal.enableDragSceen = WHGlobal.lastEnableDragSceenStatus;
		WHApplication.myApplication.RefreshScreenDragToobarButton();
	}
}
public void AdjustImageViewXOffsetPos(int pos_x,int pos_y)
{
	cursorPos_x = pos_x;
	cursorPos_y = pos_y;
}
/**
 * Sends a right press and release at the last clamped pointer position, leaving the press flags
 * cleared afterwards.
 */
public void EmulatorMouseRightClick()
{
	mousePressedFlg  = true;
	scrolling = false;
	mouseDownPosX = mouseX;
	mouseDownPosY = mouseY;
	mouse_right_Pressed(mouseDownPosX,mouseDownPosY,MotionEvent.ACTION_DOWN,0);
	mouseDownPosX = mouseX;
	mouseDownPosY = mouseY;
	mouse_right_Released(mouseDownPosX, mouseDownPosY, MotionEvent.ACTION_UP, 0);
	scrolling = false;
	mousePressedFlg = false;
}
/**
 * Checks a screen point against lastRg, the window region in view coordinates, after the same
 * status-bar adjustment used for touches.
 */
boolean PointIsInCanvas(int x,int y)
{
	float[] src = new float[2];
	src[0] = x;
	src[1] = y;
    if( !WHGlobal.fullscreen )src[1] -= WHGlobal.getStatusBarHeight();

	return lastRg.contains((int)src[0], (int)src[1]);
}

/**
 * Changes and returns the same event: shifts it by the view's top, divides by the scale and adds
 * the absolute pan position.
 */
public MotionEvent changeTouchCoordinatesToFullFrame(MotionEvent e)
{
    float scale = getScale();
    e.offsetLocation(0, -1 * getTop());
    e.setLocation(absoluteXPosition + e.getX() / scale, absoluteYPosition + e.getY() / scale);
    return e;
}

public void disableRepaints()
{
	repaintsEnabled = false;
}
boolean mousePressedFlg = false;
int mouseDownPosX = 0;
int mouseDownPosY = 0;
boolean scrolling=false;
/**
 * Sends pointer events only while a protocol object exists and the connection is kept. The clamped
 * copies in mouseX and mouseY serve later emulated clicks, while the events go out with the raw x
 * and y. A down sends a move, waits 50 ms on the calling thread and then presses; an up releases,
 * waits 50 ms and moves to x - 1. Exceptions are printed and the event still counts as handled.
 */
public boolean processPointerEvent(int x,int y,int action,int modifiers, boolean mouseIsDown)
{
	if( myRdp != null && maintainConnection )
	{
		mouseX = x;
		mouseY = y;

		if (mouseX < 0) {
			mouseX = 0;
		} else if (mouseX >= width) {
			mouseX = width - 1;
		}
		if (mouseY < 0) {
			mouseY = 0;
		} else if (mouseY >= height) {
			mouseY = height - 1;
		}

		try {
			if( action==MotionEvent.ACTION_DOWN )
			{
				myRdp.sendInput(Input.getTime(), 0x8001, 0x1800, x, y);
				Thread.sleep(50);
				mousePressedFlg  = true;
				scrolling = false;
				mouseDownPosX = x;
				mouseDownPosY = y;
				mousePressed(x,y,action,modifiers);
			} else if (action == MotionEvent.ACTION_MOVE) {
				myRdp.sendInput(Input.getTime(), 0x8001, 0x1800, x, y);
			} else if (action == MotionEvent.ACTION_UP) {
				mouseReleased(x, y, action, modifiers);
				scrolling = false;
				mousePressedFlg = false;

				Thread.sleep(50);
				myRdp.sendInput(Input.getTime(), 0x8001, 0x1800, x - 1, y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	return false;
}

public int mouseX = 0;
public int mouseY = 0;

public int absoluteXPosition = 0;
public int absoluteYPosition = 0;

public boolean pan(int dX, int dY) {
    return false;
}


/**
 * Stops the monitor timer, blocks new redraws, marks the connection closed and disconnects before
 * the application switches activity; myRdp must be set.
 */
public void returnToMainActivity(String msg)
{
	TimerManager.StopConnectionMonitorTimer();
	disableRepaints();
	closeConnection();
	myRdp.disconnect();
	
	WHApplication.myApplication.returnToMainActivity(msg);
}

/**
 * Cleared by closeConnection; pointer input is ignored afterwards, and the connect thread's error
 * handler uses it to choose its message.
 */
private boolean maintainConnection = true;

/**
 * Result code 1 marks initialisation done and, after an earlier disconnect, asks the channel to
 * revalidate; any other code stops the monitor timer and clears the flag. The progress dialog is
 * dismissed in every case. Code 2 also ends the session with the check-password message.
 */
public void telvizaIniCompleted(int rtCode)
{
	TimerManager.StopTimeOutTimer();
	if( 1 == rtCode ){
		WHDesktopCanvas.telvizaIniOk = true;
		if( WHApplication.myApplication.remoteDesktopCanvasMgr.disconnectedFlg ){
			WHApplication.myApplication.remoteDesktopCanvasMgr.disconnectedFlg = false;
			WHApplication.myApplication.remoteDesktopCanvasMgr.softhubChannel.ReinvalidateRequest();
		}
	}else{
		TimerManager.StopConnectionMonitorTimer();
		WHDesktopCanvas.telvizaIniOk = false;
	}
	if( telvizaIniDlg != null && telvizaIniDlg.isShowing() )
		telvizaIniDlg.dismiss();
	
	if( 2 == rtCode ){
		closeConnection();
		myRdp.disconnect();
		returnToMainActivity(getContext().getString(R.string.logonMsgCheckUserPassword));
	}
}

public void showConnectionInfo()
{
	
}

public void warpMouse(int x, int y)
{
}

public boolean IsClosed()
{
	return !maintainConnection;
}
public void closeConnection()
{
	maintainConnection = false;
}

ProgressDialog telvizaIniDlg = null;
String softhubErrorMsg = null;

public void panToMouse()
{
}

/**
 * Releases native resources first, then drops the buffers and protocol object; the backstore is
 * cleared and disposed only if one exists.
 */
public void onDestroy()
{
	
	NativeUtil.nativeClearRes();
	textBuffer = null;
	cacheBuffer = null;
	myRdp = null;
	gSofthubCanvas = null;
	if( backstore != null )
	{
	  backstore.myClear();
	  backstore.dispose();
	}
	backstore = null;
	TimerManager.StopTimeOutTimer();
}

/**
 * Looks up the key through KeyboardMgr and returns it, storing its low byte as the character:
 * 0x141 gives character 0x41.
 */
int androidKeyCodeToJavaSeKeyCode(int androidKeyCode,boolean shiftDown,boolean capsLockOn,char[] javaSeKeyChar)
{
	int key = KeyboardMgr.GetKeyChar(androidKeyCode, shiftDown, false, false);
	javaSeKeyChar[0] = (char)(key & 0xff);
	return key;
}

// maps Android modifier state to AWT-style extended modifier masks
int androidMediaToJavaMeida(android.view.KeyEvent evt)
{
	// Alt maps to 0x200, shift to 0x40 and sym to 0x80; no other modifier is reported.
	int rt = 0;
	if( evt.isAltPressed() )
		rt |= 0x200;
	if( evt.isShiftPressed() )
		rt |= 0x40;
	if( evt.isSymPressed() )
		rt |= 0x80;
	
	return rt;
}

// forwards modifier key changes into the remote session
// (401 = key pressed, 402 = key released; 17 = ctrl, 16 = shift, 18 = alt)
void handleModifierKeyEvents(int newModifiers,boolean downFlg)
{
	// Each of ctrl, shift and alt is sent only when its bit differs from the previous mask, as a
	// press or a release according to downFlg.
	if( (newModifiers & CTRL_MASK) != (oldModifiers & CTRL_MASK) )
	{
		char javaSeKeyChar = (char) 17;
		if( downFlg )
		{
			trunhoo.awt.event.KeyEvent truhooEvt = new trunhoo.awt.event.KeyEvent(null, 401,
					System.currentTimeMillis(), 0, 17, javaSeKeyChar, 0);
			input.keyAdapter.myKeyPressed(truhooEvt);
		}else
		{
			trunhoo.awt.event.KeyEvent truhooEvt = new trunhoo.awt.event.KeyEvent(null, 402,
					System.currentTimeMillis(), 0, 17, javaSeKeyChar, 0);
			input.keyAdapter.myKeyReleased(truhooEvt);
		}

	}
	if( (newModifiers & SHIFT_MASK) != (oldModifiers & SHIFT_MASK) )
	{
		char javaSeKeyChar = (char) 16;
		if( downFlg )
		{
			trunhoo.awt.event.KeyEvent truhooEvt = new trunhoo.awt.event.KeyEvent(null, 401,
					System.currentTimeMillis(), 0, 16, javaSeKeyChar, 0);
			input.keyAdapter.myKeyPressed(truhooEvt);
		}else
		{
			trunhoo.awt.event.KeyEvent truhooEvt = new trunhoo.awt.event.KeyEvent(null, 402,
					System.currentTimeMillis(), 0, 16, javaSeKeyChar, 0);
			input.keyAdapter.myKeyReleased(truhooEvt);
		}

	}
	if( (newModifiers & ALT_MASK) != (oldModifiers & ALT_MASK) )
	{
		char javaSeKeyChar = (char) 18;
		if( downFlg )
		{
			trunhoo.awt.event.KeyEvent truhooEvt = new trunhoo.awt.event.KeyEvent(null, 401,
					System.currentTimeMillis(), 0, 18, javaSeKeyChar, 0);
			input.keyAdapter.myKeyPressed(truhooEvt);
		}else
		{
			trunhoo.awt.event.KeyEvent truhooEvt = new trunhoo.awt.event.KeyEvent(null, 402,
					System.currentTimeMillis(), 0, 18, javaSeKeyChar, 0);
			input.keyAdapter.myKeyReleased(truhooEvt);
		}

	}
	// Saving the mask makes the next call compare against this one, so an unchanged modifier is
	// not sent twice.
	oldModifiers = newModifiers;
}

/**
 * Builds the same mask layout as androidMediaToJavaMeida, with ctrl in the 0x80 slot that sym uses
 * there.
 */
public boolean processLocalKeyEvent1(int keyCode, android.view.KeyEvent evt,boolean altIsDown, boolean shiftIsDown,boolean ctrlIsDown)
{
	int rt = 0;
	if( altIsDown )
		rt |= 0x200;
	if( shiftIsDown )
		rt |= 0x40;
	if( ctrlIsDown )
		rt |= 0x80;
	
	return processLocalKeyEvent(keyCode,evt,rt);
}

/**
 * A modifier value of -1 tells the three-argument overload to take modifiers from the event
 * itself.
 */
public boolean processLocalKeyEvent(int keyCode, android.view.KeyEvent evt)
{
	int modifiers = -1;
	return processLocalKeyEvent(keyCode,evt,modifiers);
}
/**
 * Turns one Android key event into a press or release for the remote key adapter. Only ACTION_DOWN
 * counts as a press; every other action is sent as a release. Listed special keys are flagged as
 * non-character keys. The method returns true for every key, so the view consumes them all; input
 * must already exist.
 */
public boolean processLocalKeyEvent(int keyCode, android.view.KeyEvent evt,int modifiers)
{
	boolean downFlg = false;
	if( evt.getAction() == android.view.KeyEvent.ACTION_DOWN )
		downFlg = true;
	else
		downFlg = false;
	char[] javaSeKeyChar = new char[1];
	int javaSeKeyCode = androidKeyCodeToJavaSeKeyCode(keyCode,evt.isShiftPressed(),Input.capsIsLockOn() , javaSeKeyChar);
	char EvtKeyChar = javaSeKeyChar[0];
	if( modifiers < 0 )
		modifiers = androidMediaToJavaMeida(evt);
	int isChar = 1;
	// negative codes are the soft keyboard's own special keys
	switch(keyCode)
	{
	case -111:
	case -110:
	case -109:
	case -108:
	case -107:
	case -106:
	case -105:
	case -104:
	case -103:
	case -102:
	case -101:
	case -100:
	case -5:
	case -4:
	case -3:
	case -2:
	case -1:
	case android.view.KeyEvent.KEYCODE_DPAD_UP:
	case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
	case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
	case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
	case android.view.KeyEvent.KEYCODE_ALT_LEFT:
	case android.view.KeyEvent.KEYCODE_ALT_RIGHT:
	case android.view.KeyEvent.KEYCODE_SHIFT_LEFT:
	case android.view.KeyEvent.KEYCODE_SHIFT_RIGHT:
	case android.view.KeyEvent.KEYCODE_SYM:
	case android.view.KeyEvent.KEYCODE_ENTER:
	case android.view.KeyEvent.KEYCODE_DEL:
	case android.view.KeyEvent.KEYCODE_PAGE_UP:
		isChar = 0;
		break;
	default:
		break;
	}
	// Key codes 112 to 123 inclusive are also sent as non-character keys.
	if( keyCode >= 112 && keyCode <= 123 )
		isChar = 0;
	if( downFlg )
	{
		trunhoo.awt.event.KeyEvent truhooEvt = new trunhoo.awt.event.KeyEvent(null, 401,
				System.currentTimeMillis(), modifiers, javaSeKeyCode,EvtKeyChar ,isChar);
		input.keyAdapter.myKeyPressed(truhooEvt);
	}else
	{
		trunhoo.awt.event.KeyEvent truhooEvt = new trunhoo.awt.event.KeyEvent(null, 402,
				System.currentTimeMillis(), modifiers, javaSeKeyCode, EvtKeyChar,isChar);
		input.keyAdapter.myKeyReleased(truhooEvt);
	}

	return true;

}
/**
 * Union of the remote window rectangles in view coordinates; rebuilt by RefreshClipRegion under
 * myLock.
 */
Region lastRg = new Region(0, 0, 0, 0);

/**
 * Draws the backstore through the shared matrix. Until initialisation succeeds everything is
 * clipped away; after that the window region is rebuilt each frame and used as the clip.
 */
@Override
public void onDraw(Canvas canvas) {
	if (backstore != null){
		if (backstore.drawable != null) {
			canvas.setMatrix(WHApplication.myApplication.remoteDesktopCanvasMgr.matrix);
			
			if( !telvizaIniOk )
			{
				canvas.clipRegion(emptyReg);
			}else
			{
				// RefreshClipRegion takes the same lock, which works because a ReentrantLock lets
				// the holding thread lock it again.
				myLock.lock();
				try {
					RefreshClipRegion();
					if( lastRg != null )canvas.clipRegion(lastRg);
				} finally {
					myLock.unlock();
				}
			}
			backstore.drawable.draw(canvas, 0, 0);
			
		}
	}
}

/**
 * Guards lastRg and the saved window array between ClipWindow and drawing.
 */
Lock myLock = new ReentrantLock();
/**
 * Static, so the saved rectangles are shared by all instances; lastWininfoArraySize, not the array
 * length, tells how many entries are valid.
 */
static int[] lastWininfoArray = null;
static int lastWininfoArraySize = 0;
boolean keyboardOpenIniFlg = true;
int ttt=0;
// rebuilds the clip region from the window rectangles (x, y, w, h) mapped through the canvas matrix
void RefreshClipRegion()
{
	myLock.lock();
	lastRg.setEmpty();
	if( null != lastWininfoArray && 0 != lastWininfoArraySize )
	{
		// Four ints per rectangle: 10 valid ints give 2 rectangles and the 2 left over are
		// ignored. Rectangles are mapped through the matrix, truncated to ints and unioned.
		final int itemCnt = lastWininfoArraySize/4;
		for( int i = 0;i < itemCnt;i++ )
		{
			final RectF clipItemReg = new RectF();
			int base = i*4;
			clipItemReg.set(
				lastWininfoArray[base],
				lastWininfoArray[base+1],
				lastWininfoArray[base]+lastWininfoArray[base+2],
				lastWininfoArray[base+1]+lastWininfoArray[base+3]
			);
			RectF clipItemReg_matrix = new RectF();
			WHApplication.myApplication.remoteDesktopCanvasMgr.matrix.mapRect(clipItemReg_matrix, clipItemReg);
			Rect rtRect = new Rect();
			rtRect.set(
				(int)(clipItemReg_matrix.left),
				(int)(clipItemReg_matrix.top),
				(int)(clipItemReg_matrix.right),
				(int)(clipItemReg_matrix.bottom)
			);
			lastRg.op(rtRect, Region.Op.UNION);
		}
		// The lock is released on both branches so every call leaves it as it found it.
		myLock.unlock();
	}else
	{
		myLock.unlock();
	}
}

/**
 * Null or empty input keeps the previous rectangles and only refreshes the region and redraws;
 * otherwise the new rectangles are copied in under the lock before the region is rebuilt.
 */
public void ClipWindow(int[] wininfoArray) {
	if( null == wininfoArray || 0 == wininfoArray.length )
	{
		RefreshClipRegion();
	    reDraw();
		return;
	}
	
	myLock.lock();
	// The array is replaced only when the new data is longer: 8 ints then 4 keeps the 8-slot array
	// with size 4.
	if( null == lastWininfoArray || lastWininfoArraySize < wininfoArray.length )
		lastWininfoArray = new int[wininfoArray.length];
	lastWininfoArraySize = wininfoArray.length;
	NativeUtil.nativeIntArrayCopy(wininfoArray, 0, lastWininfoArray, 0, wininfoArray.length);
	myLock.unlock();
	RefreshClipRegion();
    reDraw();
}

private void drawScene(Canvas canvas) {
	canvas.clipRect(0, 0, 100, 100);
	canvas.drawColor(Color.WHITE.getRGB());
	backstore.drawable._defaultPaint.setColor(Color.RED.getRGB());
	canvas.drawLine(0, 0, 100, 100, backstore.drawable._defaultPaint);
	backstore.drawable._defaultPaint.setColor(Color.GREEN.getRGB());
	canvas.drawCircle(30, 70, 30, backstore.drawable._defaultPaint);
	backstore.drawable._defaultPaint.setColor(Color.BLUE.getRGB());
	canvas.drawText("Clipping", 100, 30, backstore.drawable._defaultPaint);
}

/**
 * Ignores the rectangle and schedules a full redraw.
 */
public void myRepaint(int offsetx, int offsety, int width, int height){
	reDraw();
}

public void setKeyboardOpenIniFlg(boolean flg)
{
	keyboardOpenIniFlg = flg;
}

/**
 * Known codes map to fixed English text; other codes strictly between 0x1000 and 0x7fff become
 * hex, so 0x1234 gives "errorCode =1234", and everything else gives an empty string.
 */
static String textDisconnectReason(int reason) {
	String text;
	switch (reason) {
		case exDiscReasonNoInfo:
			text = "No information available";
			break;
		case exDiscReasonAPIInitiatedDisconnect:
			text = "Server initiated disconnect";
			break;
		case exDiscReasonAPIInitiatedLogoff:
			text = "Server initiated logoff";
			break;
		case exDiscReasonServerIdleTimeout:
			text = "Server idle timeout reached";
			break;
		case exDiscReasonServerLogonTimeout:
			text = "Server logon timeout reached";
			break;
		case exDiscReasonReplacedByOtherConnection:
			text = "Another user connected to the session";
			break;
		case exDiscReasonOutOfMemory:
			text = "The server is out of memory";
			break;
		case exDiscReasonServerDeniedConnection:
			text = "The server denied the connection";
			break;
		case exDiscReasonServerDeniedConnectionFips:
			text = "The server denied the connection for security reason";
			break;
		case exDiscReasonLicenseInternal:
			text = "Internal licensing error";
			break;
		case exDiscReasonLicenseNoLicenseServer:
			text = "No license server available";
			break;
		case exDiscReasonLicenseNoLicense:
			text = "No valid license available";
			break;
		case exDiscReasonLicenseErrClientMsg:
			text = "Invalid licensing message";
			break;
		case exDiscReasonLicenseHwidDoesntMatchLicense:
			text = "Hardware id doesn't match software license";
			break;
		case exDiscReasonLicenseErrClientLicense:
			text = "Client license error";
			break;
		case exDiscReasonLicenseCantFinishProtocol:
			text = "Network error during licensing protocol";
			break;
		case exDiscReasonLicenseClientEndedProtocol:
			text = "Licensing protocol was not completed";
			break;
		case exDiscReasonLicenseErrClientEncryption:
			text = "Incorrect client license enryption";
			break;
		case exDiscReasonLicenseCantUpgradeLicense:
			text = "Can't upgrade license";
			break;
		case exDiscReasonLicenseNoRemoteConnections:
			text = "The server is not licensed to accept remote connections";
			break;
		default:
			if (reason > 0x1000 && reason < 0x7fff) {
				text = String.format("errorCode =%x", reason);
			} else {
				text = "";
			}
			break;
	}
	return text;
}

@Override
public InputConnection onCreateInputConnection(EditorInfo outAttrs)
{
	// IME mode 0 uses the custom input connection; any other mode falls back to ImageView's
	// default.
	return WHGlobal.imeMode == 0 ? new MyBaseInputConnection(this, false) : super.onCreateInputConnection(outAttrs);
}

@Override
public boolean onKeyDown(int keyCode, android.view.KeyEvent evt)
{
	// Key down and key up share one path, which tells them apart by the event's action.
	return processLocalKeyEvent(keyCode,evt);
}

@Override
public boolean onKeyUp(int keyCode, android.view.KeyEvent evt)
{
 	return processLocalKeyEvent(keyCode,evt);
}

int lastKeyDown=0;

/**
 * Any nonzero flag means open; a redraw follows either way.
 */
public void serverDesktopOpen(int flg)
{
	if( flg != 0 )
		serverDesktopOpen = true;
	else
		serverDesktopOpen = false;
	reDraw();
}
/**
 * Read by the dialog runnable when it runs, not when it was posted, so a later ShowProcessingDlg
 * call decides what an earlier queued run does.
 */
static boolean ShowProcessingDlgFlg = false;
@SuppressWarnings("deprecation")
private Runnable ShowProcessingDlg = new Runnable() {
	@SuppressWarnings("deprecation")
	public void run() {
		if( telvizaIniDlg != null )
			telvizaIniDlg.dismiss();
		telvizaIniDlg = null;
		if(ShowProcessingDlgFlg){
			telvizaIniDlg = ProgressDialog.show(WHLocalVDesktop.whLocalVDesktop, WHLocalVDesktop.whLocalVDesktop.getString(R.string.logonMsgWinfoxIni),
					getContext().getString(R.string.logonMsgWait), true, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							WHDesktopCanvas.this.closeConnection();
							handler.post(new Runnable() {
								public void run() {
									returnToMainActivity(WHLocalVDesktop.whLocalVDesktop.getString(R.string.iniErrorMsgCheckUserPassword));
								}
							});
						}
					});
		}
	}
};


/**
 * Shows a cancelable connecting dialog, then runs the whole session on a worker thread: resolve
 * the host, connect, run the protocol loop, and return to the main activity with a message based
 * on how it ended. Cancelling only closes the connection and shows a disconnected message.
 */
public void initializeCanvas() {
	TelvizaAty.gTelvizaAty.ShowMe(false);
	final ProgressDialog pd  
			= ProgressDialog.show(
					WHLocalVDesktop.whLocalVDesktop, 
					WHLocalVDesktop.whLocalVDesktop.getString(R.string.logonMsgConnecting),
					this.getContext().getString(
							R.string.logonMsgWait),
					true, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							closeConnection();
							handler.post(new Runnable() {
								public void run() {
									Utils.showErrorMessage(
											WHLocalVDesktop.whLocalVDesktop,
											WHLocalVDesktop.whLocalVDesktop.getString(
											R.string.logonMsgDisconnected));
								}
							});
						}
			});

	Thread t = new Thread()
	{
		public void run()
		{
			try{
				softhubErrorMsg = "";
				int logonflags = 0x33;
				logonflags |= 0x08;
				boolean[] deactivated = new boolean[1];
				int[] ext_disc_reason = new int[1];
				InetAddress ia = null;
				String serverAddress = WHGlobal.serverName;
				// names without a dot are tried as NetBIOS names first
				if (serverAddress.indexOf(".") == -1) {
					// A NetBIOS lookup failure falls through to the DNS lookups below.
					try {
						NbtAddress na = NbtAddress.getByName(WHGlobal.serverName);
						if (na != null) {
							ia = na.getInetAddress();
						}
					} catch (UnknownHostException e) {
						// Handled below
					}
				}
				if (ia == null) {
					try {
						// The first address from getAllByName is tried, then getByName; if all
						// lookups fail, the UnknownHostException is handled by the catch below.
						ia = InetAddress.getAllByName(WHGlobal.serverName)[0];
					} catch (UnknownHostException e) {
						// Handled below
					}
				}

				if (ia == null) {
					try {
						ia = InetAddress.getByName(WHGlobal.serverName);
					} catch (UnknownHostException e) {
						// Handled below
					}
				}
				if (ia == null) {
					throw new UnknownHostException();
				}
				// Cleared before connecting so that after the loop it shows whether this attempt
				// ever logged on.
				Rdesktop.loggedon = false;
				WHGlobal.serverIPStr = ia.getHostAddress();
				myRdp.connect(WHGlobal.userLogonName, ia, logonflags,WHGlobal.serverWinDomainName,WHGlobal.password, "","");
				// Logon type 1 also rebuilds the explorer's virtual resources from stored XML,
				// clearing it so it is used once, and restores from the last crashed location.
				if( WHGlobal.logonType == 1 )
				{
					if( TelvizaAty.gTelvizaAty.storageXMLStr != null && !TelvizaAty.gTelvizaAty.storageXMLStr.isEmpty() )
					{
						WHExplorerAty.explorerAty.ParseAndBuildVirtualRes(TelvizaAty.gTelvizaAty.storageXMLStr);
						TelvizaAty.gTelvizaAty.storageXMLStr = null;
					}
					WHExplorerAty.explorerAty.RestoreFromLastCrashedUri();
				}

				if( pd.isShowing() )pd.dismiss();
				// The timeout timer is restarted, not only started, so a timer left from
				// connecting does not run on.
				TimerManager.StopTimeOutTimer();
				TimerManager.StartTimeOutTimer();
				TimerManager.StartConnectionMonitorTimer();
				ShowProcessingDlg(true);
				// Blocks until the session ends; the deactivation flag and disconnect reason come
				// back through one-element arrays.
				WHDesktopCanvas.this.myRdp.mainLoop(deactivated,
						ext_disc_reason);
				closeConnection();

				if (deactivated[0])
				{
					returnToMainActivity(WHDesktopCanvas.this.softhubErrorMsg);
				}
				else{
					// Deactivation or reasons 1 and 2 return the current message unchanged.
					// Reasons 3 and above add the break text and reason text, so 3 adds "Server
					// idle timeout reached". Reason 0 adds the password hint when logon never
					// happened.
					if (ext_disc_reason[0] == exDiscReasonAPIInitiatedDisconnect
							|| ext_disc_reason[0] == exDiscReasonAPIInitiatedLogoff) {
						returnToMainActivity(WHDesktopCanvas.this.softhubErrorMsg);
					} else if (ext_disc_reason[0] >= 2) {
						String reason = textDisconnectReason(ext_disc_reason[0]);
						String msg = softhubErrorMsg + " " + getContext().getString(R.string.logonMsgConnectionBreak)+ reason;
						returnToMainActivity(msg);
					} else {
						if (!Rdesktop.loggedon) {
							softhubErrorMsg = softhubErrorMsg + " " + getContext().getString(R.string.logonMsgCheckUserPassword);
						}
						returnToMainActivity(softhubErrorMsg);
					}
				}
				// Posted after the return request, so the dismiss runs on the handler thread
				// later.
				ShowProcessingDlg(false);
			} catch (UnknownHostException e) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				softhubErrorMsg = softhubErrorMsg + " " +getContext().getString(R.string.logonMsgUnknownHostName);
				returnToMainActivity(softhubErrorMsg);
			}catch (NullPointerException e) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				returnToMainActivity(softhubErrorMsg);
			} catch (Throwable e) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				if (maintainConnection) {
					e.printStackTrace();
					if (pd.isShowing()) {
						pd.dismiss();
					}
					if (e instanceof OutOfMemoryError) {
						softhubErrorMsg = softhubErrorMsg + " " +  getContext().getString(R.string.logonMsgMemOverflow);
					} else {
						softhubErrorMsg = softhubErrorMsg + " " + getContext().getString(
								R.string.logonMsgExceptionConntectToServer);
					}
				} else {
					if (e.getMessage() == null) {
						softhubErrorMsg = softhubErrorMsg + " " + getContext().getString(
								R.string.logonMsgUnknownException);
					}
				}
				ShowProcessingDlg(false);
				returnToMainActivity(softhubErrorMsg);
			}
		}
	};
	t.start();

}

/**
 * Lets the worker thread request dialog changes that are carried out on the handler's thread.
 */
public void ShowProcessingDlg(boolean flg)
{
	ShowProcessingDlgFlg = flg;
	handler.post(ShowProcessingDlg);
}

/**
 * Runs the same connect and session flow as initializeCanvas, but stores the bean, shows its
 * dialog on this view's context and, on failure, adds the throwable's message to the text when it
 * has one.
 */
public void initializeCanvas_deleted(ConnectionBean bean, Runnable andThen) {
	connection = bean;
	TelvizaAty.gTelvizaAty.ShowMe(false);
	ProgressDialog pd = ProgressDialog.show(this.getContext(),
			getContext().getString(R.string.logonMsgConnecting),
			getContext().getString(R.string.logonMsgWait), true, true,
			new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					closeConnection();
					handler.post(new Runnable() {
						public void run() {
							Utils.showErrorMessage(
									WHDesktopCanvas.this.getContext(),
									WHDesktopCanvas.this.getContext().getString(
											R.string.logonMsgDisconnected));
						}
					});
				}
			});

	final ProgressDialog pd1 = pd;
	Thread t = new Thread() {
		public void run() {
			try {
				softhubErrorMsg = "";
				
				int logonflags = 0x33;
				logonflags |= 0x08;
				boolean[] deactivated = new boolean[1];
				int[] ext_disc_reason = new int[1];
			    	InetAddress ia = null;
			    	String serverAddress = WHGlobal.serverName;
			    	// names without a dot are tried as NetBIOS names first
			    	if (serverAddress.indexOf(".") == -1) {
			    		NbtAddress na = NbtAddress.getByName(WHGlobal.serverName);
			    		if (na != null) {
			    			ia = na.getInetAddress();
			    		}
			    	}
			    	
			    	if (ia == null) {
			    		try {
			    			ia = InetAddress.getAllByName(WHGlobal.serverName)[0];
			    		} catch (UnknownHostException e) {
			    			// Handled below
			    		}
			    	}
			    	
			    	if (ia == null) {
			    		try {
			    			ia = InetAddress.getByName(WHGlobal.serverName);
			    		} catch (UnknownHostException e) {
			    			// Handled below
			    		}
			    	}
			    	
			    	if (ia == null) {
			    		throw new UnknownHostException();
			    	}
				WHGlobal.serverIPStr = ia.getHostAddress();
				Rdesktop.loggedon = false;
                myRdp.connect(WHGlobal.userLogonName, ia, logonflags, WHGlobal.serverWinDomainName, WHGlobal.password, "","");
				if( pd1.isShowing() )
					pd1.dismiss();
				TimerManager.StopTimeOutTimer();
            	TimerManager.StartTimeOutTimer();
            	TimerManager.StartConnectionMonitorTimer();
				ShowProcessingDlg(true);
				WHDesktopCanvas.this.myRdp.mainLoop(deactivated,
						ext_disc_reason);
				closeConnection();
				if (deactivated[0])
					returnToMainActivity(softhubErrorMsg);
				else {
					if (ext_disc_reason[0] == exDiscReasonAPIInitiatedDisconnect
							|| ext_disc_reason[0] == exDiscReasonAPIInitiatedLogoff)
						returnToMainActivity(softhubErrorMsg);
					if (ext_disc_reason[0] >= 2) {
						String reason = textDisconnectReason(ext_disc_reason[0]);
						String msg = softhubErrorMsg + " " + getContext().getString(R.string.logonMsgConnectionBreak)+ reason;
						returnToMainActivity(msg);
					}else
					{
						if (!Rdesktop.loggedon)
							softhubErrorMsg = softhubErrorMsg + " " + getContext().getString(R.string.logonMsgCheckUserPassword);
						returnToMainActivity(softhubErrorMsg);
					}
				}
				ShowProcessingDlg(false);
			} catch (UnknownHostException e) {
				if (pd1.isShowing())
					pd1.dismiss();
				softhubErrorMsg = softhubErrorMsg + " " +getContext().getString(R.string.logonMsgUnknownHostName);
				returnToMainActivity(softhubErrorMsg);
			} catch (Throwable e) {
				if (pd1.isShowing())
					pd1.dismiss();
				if (maintainConnection) {
					e.printStackTrace();
					if (pd1.isShowing())
						pd1.dismiss();
					if (e instanceof OutOfMemoryError)
						softhubErrorMsg = softhubErrorMsg + " " + getContext().getString(R.string.logonMsgMemOverflow);
					else {
						softhubErrorMsg = softhubErrorMsg + " " + getContext().getString(R.string.logonMsgExceptionConntectToServer);
						if (e.getMessage() != null) {
							softhubErrorMsg = softhubErrorMsg + " " + getContext().getString(
									R.string.logonMsgSystemInfo) + e.getMessage();
						}
					}
				} else {
					if (e.getMessage() != null) {
						softhubErrorMsg = softhubErrorMsg + " " + e.getMessage();
					} else {
						softhubErrorMsg = softhubErrorMsg + " " + getContext().getString(R.string.logonMsgUnknownException);
					}
				}
				ShowProcessingDlg(false);
				returnToMainActivity(softhubErrorMsg);
			}
		}
	};
	t.start();
}

/**
 * Allows reDraw to post again after disableRepaints.
 */
public void enableRepaints()
{
	repaintsEnabled = true;
}

private boolean repaintsEnabled = true;
/**
 * Cleared by the first redraw that runs.
 */
private boolean showDesktopInfo = true;

}
