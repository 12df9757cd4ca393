package com.telviza.android;

import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.smb.WHExplorerItem;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The note and file-name templates on the server's disk (Samba on 127.0.0.1), and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesAndSettingsTest {
	private StandInServer server;
	private WHExplorerAty explorer;

	@Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		CloudDesktop.startSamba();
		explorer = CloudDesktop.logOnToTheDisk(server.startPrivateChannel(0));
		waitFor(() -> explorer.myPrivateDiskItem != null);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		CloudDesktop.stopSamba();
	}

	private static List<String> rows(ListView list, int text) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(text)).getText().toString());
		return rows;
	}

	private static void contextMenu(Activity screen, ListView list, int row, int entry) throws Exception {
		list.getOnItemLongClickListener().onItemLongClick(list, list, row, row);
		java.lang.reflect.Field f = screen.getClass().getDeclaredField("myContextPopupWindow");
		f.setAccessible(true);
		ListView menu = (ListView) ((android.widget.PopupWindow) f.get(screen)).getContentView().findViewById(R.id.popmenu_list);
		menu.performItemClick(null, entry, entry);
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			return "";
		}
	}

	@Test
	public void noteTemplatesAreKeptOnTheDiskAndPicked() throws Exception {
		File kept = new File("target/standin-disk/" + WHIssueTemplateAty.issueTemplateResveredTag);
		kept.delete();
		WHIssueTemplateAty templates = Robolectric.buildActivity(WHIssueTemplateAty.class,
				new Intent().putExtra("action", 0)).setup().get();
		ListView list = (ListView) templates.findViewById(R.id.issuesTemplateListView);
		templates.findViewById(R.id.addTemplateFunctionBtn).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.textEditIssue)).setText("check the light");
		edit.findViewById(R.id.editIssueTempOKButton).performClick();
		waitFor(() -> read(kept).contains("check the light") && rows(list, R.id.issueContent).contains("check the light"));
		assertTrue(rows(list, R.id.issueContent).contains("check the light"));

		// edited, listed again from the disk, deleted
		int row = rows(list, R.id.issueContent).indexOf("check the light");
		contextMenu(templates, list, row, 1);
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.textEditIssue)).setText("check the lights");
		edit.findViewById(R.id.editIssueTempOKButton).performClick();
		waitFor(() -> read(kept).contains("check the lights"));
		android.widget.ListAdapter shown = list.getAdapter();
		templates.findViewById(R.id.refreshIssueTemplateBtn).performClick();
		waitFor(() -> list.getAdapter() != shown); // read from the disk off the main thread
		assertTrue(rows(list, R.id.issueContent).contains("check the lights"));
		assertTrue(!rows(list, R.id.issueContent).contains("check the light"));
		list.performItemClick(null, rows(list, R.id.issueContent).indexOf("check the lights"), 0);
		assertEquals("check the lights", shadowOf(templates).getResultIntent().getStringExtra("selectedIssue"));

		WHIssueTemplateAty again = Robolectric.buildActivity(WHIssueTemplateAty.class, new Intent().putExtra("action", 0)).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.issuesTemplateListView);
		contextMenu(again, list2, rows(list2, R.id.issueContent).indexOf("check the lights"), 0);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitFor(() -> !read(kept).contains("check the lights"));
		assertTrue(!read(kept).contains("check the lights"));
	}

	@Test
	public void fileNameTemplatesAreKeptOnTheDiskAndPicked() throws Exception {
		File kept = new File("target/standin-disk/" + WHFileNameTemplateAty.fileNameTemplateResveredTag);
		kept.delete();
		WHFileNameTemplateAty templates = Robolectric.buildActivity(WHFileNameTemplateAty.class).setup().get();
		ListView list = (ListView) templates.findViewById(R.id.fileNameTemplateListView);
		waitFor(() -> list.getAdapter() != null); // read from the disk off the main thread
		int builtIn = rows(list, R.id.fileNameContent).size(); // the date, the date and time
		templates.findViewById(R.id.addFileNameTemplateBtn).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.preFileNameTextEdit)).setText("trip-");
		((EditText) edit.findViewById(R.id.sufFileNameTextEdit)).setText("-x");
		edit.findViewById(R.id.editFileNameTempOKButton).performClick();
		waitFor(() -> read(kept).contains("trip-") && rows(list, R.id.fileNameContent).size() == builtIn + 1);
		assertEquals(builtIn + 1, rows(list, R.id.fileNameContent).size());
		list.performItemClick(null, rows(list, R.id.fileNameContent).indexOf("trip-+-x"), 0);
		assertEquals("trip--x", shadowOf(templates).getResultIntent().getStringExtra("selectedFileName"));
		// a write the disk refuses is shown as a message
		WHExplorerItem root = explorer.myPrivateDiskItem.GetResRootItem();
		new jcifs.smb.SmbFile(explorer.InsertSmbPort(explorer.myPrivateDiskItem.smbPath, root.smbPort) + kept.getName(),
				new jcifs.smb.NtlmPasswordAuthentication(root.domainName, root.account, root.password)).setReadOnly();
		templates.findViewById(R.id.addFileNameTemplateBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.editFileNameTempOKButton).performClick();
		waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("模板修改失败"));
		assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("模板修改失败"));
	}
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void theResourceSettingsAreSavedLoadedBackAndUsed() throws Exception {
		explorer.menuPicked(R.string.functionResourceSetting, null);
		Intent started = shadowOf(explorer).getNextStartedActivity();
		WHResSettingsAty settings = Robolectric.buildActivity(WHResSettingsAty.class, started).setup().get();
		type(settings, R.id.autoTakePhotoPeriod, "45");
		type(settings, R.id.autoAudioPeriod, "90");
		assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.compressUploadCheck)).isChecked()); // at first
		type(settings, R.id.uploadImageWidth, "800");
		type(settings, R.id.uploadImageHeight, "600");
		type(settings, R.id.imageCompressQuality, "70");
		type(settings, R.id.videoQuality, "0");
		((android.widget.CheckBox) settings.findViewById(R.id.pauseWhenShakingCheck)).setChecked(true);
		// the system recorder's folder, picked on this device
		settings.findViewById(R.id.useSystemAudioRecorderCheck).performClick();
		settings.findViewById(R.id.selectFileBtn).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(WHLocalFileBrowserAty.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("action", -1));
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedPath", "/sdcard/Sounds"));
		assertEquals("/sdcard/Sounds", ((EditText) settings.findViewById(R.id.audioRecorderRoot)).getText().toString());
		settings.findViewById(R.id.addResOKButton).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(45, WHGlobal.autoTakePhotoPeriod);
		assertEquals(90, WHGlobal.autoAudioRecordPeriod);
		assertEquals(800, WHGlobal.uploadImageSizeWidth);
		assertEquals(70, WHGlobal.imageCompressQuality);
		assertEquals(0, WHGlobal.videoQuality);
		assertTrue(WHGlobal.pauseWhenShaking);
		assertEquals("/sdcard/Sounds", WHGlobal.audioRecorderRoot);
		// and at the next logon
		CloudDesktop.logOnToTheDisk(server.startPrivateChannel(0));
		assertEquals(45, WHGlobal.autoTakePhotoPeriod);
		assertEquals(600, WHGlobal.uploadImageSizeHeight);
		assertEquals("/sdcard/Sounds", WHGlobal.audioRecorderRoot);

		// opened again it shows what was saved; a video quality other than 0 or 1 is refused
		WHResSettingsAty again = Robolectric.buildActivity(WHResSettingsAty.class, started).setup().get();
		assertEquals("45", ((EditText) again.findViewById(R.id.autoTakePhotoPeriod)).getText().toString());
		assertEquals("600", ((EditText) again.findViewById(R.id.uploadImageHeight)).getText().toString());
		assertEquals("/sdcard/Sounds", ((EditText) again.findViewById(R.id.audioRecorderRoot)).getText().toString());
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.pauseWhenShakingCheck)).isChecked());
		type(again, R.id.videoQuality, "2");
		again.findViewById(R.id.addResOKButton).performClick();
		assertTrue(!again.isFinishing());
	}
	@Test
	public void theSettingsAreSavedLoadedBackAndTheLogonFollowsThem() throws Exception {
		TelvizaAty logon = CloudDesktop.logonScreen();
		logon.findViewById(R.id.settingBtn).performClick();
		Intent started = shadowOf(logon).getNextStartedActivity();
		WHSettingAty settings = Robolectric.buildActivity(WHSettingAty.class, started).setup().get();
		type(settings, R.id.webPort, "7070");
		((android.widget.CheckBox) settings.findViewById(R.id.logintoCloudDesktopCheck)).setChecked(true);
		((android.widget.CheckBox) settings.findViewById(R.id.checkServerIME)).setChecked(true);
		settings.findViewById(R.id.okBtn).performClick();
		assertTrue(settings.isFinishing());
		WHSettingAty again = (WHSettingAty) CloudDesktop.start(started);
		assertEquals("7070", ((EditText) again.findViewById(R.id.webPort)).getText().toString());
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.logintoCloudDesktopCheck)).isChecked());
		// the about screen shows the version, and goes back to the settings
		again.findViewById(R.id.aboutBtn).performClick();
		WHAboutAty about = (WHAboutAty) CloudDesktop.start(shadowOf(again).getNextStartedActivity());
		assertTrue(((TextView) about.findViewById(R.id.prodNameAndVersion)).getText().toString().endsWith(
				about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName));
		about.findViewById(R.id.backBtn).performClick();
		assertSame("the settings come back to the front", again, CloudDesktop.start(shadowOf(about).getNextStartedActivity()));

		((EditText) logon.findViewById(R.id.textServer)).setText("127.0.0.1");
		((EditText) logon.findViewById(R.id.textUserName)).setText("alice");
		((EditText) logon.findViewById(R.id.textPassword)).setText("secret");
		logon.findViewById(R.id.logonButton).performClick();
		assertEquals(7070, WHGlobal.webPort);
		assertEquals(1, WHGlobal.logonType);
		assertEquals(WHGlobal.IME_MODE_SERVER, WHGlobal.imeMode);
	}
}
