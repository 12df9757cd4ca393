package com.telviza.android;

import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The screens of this device's media and files that the explorer starts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
	private com.telviza.standin.StandInServer server;
	private WHExplorerAty explorer;

	@org.junit.Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		explorer = CloudDesktop.logOnToTheDisk(server.startPrivateChannel(0));
	}

	@org.junit.After
	public void tearDown() throws Exception {
		server.close();
	}

	private static ListView popupList(Object screen, String field) throws Exception {
		java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (ListView) ((android.widget.PopupWindow) f.get(screen)).getContentView().findViewById(R.id.popmenu_list);
	}

	private static void pick(ListView menu, String entry) {
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getAdapter().getView(i, null, menu).findViewById(R.id.popMenuItemTitle) instanceof TextView
					&& ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.popMenuItemTitle)).getText()
							.toString().trim().startsWith(entry)) {
				menu.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no " + entry);
	}

	private static List<String> rows(ListView list) {
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the list is refreshed by a post
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.resBrowserTextTitle)).getText()
					.toString());
		return rows;
	}

	private static WHLocalFileBrowserAty browser(int action) {
		return Robolectric.buildActivity(WHLocalFileBrowserAty.class, new Intent().putExtra("action", action)).setup().get();
	}

	@Test
	public void theLocalFileBrowserPicksChangesAndRemembers() throws Exception {
		Context app = explorer;
		File phone = new File(app.getCacheDir(), "phone");
		File dcim = new File(phone, "DCIM");
		dcim.mkdirs();
		Files.write(new File(dcim, "a.txt").toPath(), "a".getBytes());
		Files.write(new File(dcim, "b.txt").toPath(), "bb".getBytes());
		new File(dcim, "a.txt").setLastModified(System.currentTimeMillis() - 3600000);
		shadowOf(app.getSystemService(StorageManager.class))
				.addStorageVolume(new StorageVolumeBuilder("phone", phone, "phone", android.os.Process.myUserHandle(), "mounted").build());
		ShadowStatFs.registerStats(phone, 1000, 500, 500);

		// picking files (the explorer's upload): the storage, its folders, all files of one
		WHLocalFileBrowserAty files = browser(2);
		ListView list = (ListView) files.findViewById(R.id.browserListView);
		assertEquals(1, rows(list).size());
		list.performItemClick(null, 0, 0);
		assertEquals(List.of("DCIM"), rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals(List.of("b.txt", "a.txt"), rows(list)); // newest first
		files.findViewById(R.id.sortFileBtn).performClick();
		pick(popupList(files, "mySortPopupWindow"), "名");
		assertEquals(List.of("a.txt", "b.txt"), rows(list));
		files.findViewById(R.id.myFileBtn).performClick();
		pick(popupList(files, "myAddResPopupWindow"), "文件多选");
		files.findViewById(R.id.seletCheckSetBtn).performClick();
		files.findViewById(R.id.selectOkBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
		assertEquals(List.of(new File(dcim, "a.txt").getPath(), new File(dcim, "b.txt").getPath()),
				shadowOf(files).getResultIntent().getStringArrayListExtra("selectedPaths"));

		// picking a folder (the explorer's download): it opens where it was left; there a new folder, a rename,
		// a copy pasted in the folder above, a delete
		WHLocalFileBrowserAty folder = browser(1);
		ListView list2 = (ListView) folder.findViewById(R.id.browserListView);
		assertEquals(List.of("b.txt", "a.txt"), rows(list2));
		folder.findViewById(R.id.myFileBtn).performClick();
		pick(popupList(folder, "myAddResPopupWindow"), "创建文件夹");
		name("New");
		assertTrue(new File(dcim, "New").isDirectory());
		list2.getOnItemLongClickListener().onItemLongClick(list2, list2, rows(list2).indexOf("a.txt"), 0);
		pick(popupList(folder, "myContextPopupWindow"), "重命名");
		name("c.txt");
		assertTrue(new File(dcim, "c.txt").isFile() && !new File(dcim, "a.txt").exists());
		list2.getOnItemLongClickListener().onItemLongClick(list2, list2, rows(list2).indexOf("c.txt"), 0);
		pick(popupList(folder, "myContextPopupWindow"), "复制");
		folder.findViewById(R.id.browserPrevButtonImage).performClick();
		assertEquals(List.of("DCIM"), rows(list2));
		folder.findViewById(R.id.myFileBtn).performClick();
		pick(popupList(folder, "myAddResPopupWindow"), "粘贴");
		waitFor(() -> new File(phone, "c.txt").isFile());
		assertEquals("a", new String(Files.readAllBytes(new File(phone, "c.txt").toPath())));
		waitFor(() -> rows(list2).contains("c.txt"));
		list2.getOnItemLongClickListener().onItemLongClick(list2, list2, rows(list2).indexOf("c.txt"), 0);
		pick(popupList(folder, "myContextPopupWindow"), "删除");
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !new File(phone, "c.txt").exists());
		assertTrue(!new File(phone, "c.txt").exists());
		folder.findViewById(R.id.selectOkBtn).performClick();
		assertEquals(phone.getPath(), shadowOf(folder).getResultIntent().getStringExtra("selectedPath"));
	}

	private static void name(String name) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(R.id.textFileName)).setText(name);
		dialog.findViewById(R.id.fileNameOKButton).performClick();
	}
}
