package com.telviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.melvavan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WHSoundPlayerAtyTest {

	private WHSoundPlayerAty start(String path) {
		Intent intent = new Intent().putExtra("srcPath", path).putExtra("title", "note.amr");
		return Robolectric.buildActivity(WHSoundPlayerAty.class, intent).setup().get();
	}

	private static ShadowMediaPlayer player(WHSoundPlayerAty aty) throws Exception {
		java.lang.reflect.Field f = WHSoundPlayerAty.class.getDeclaredField("mPlayer");
		f.setAccessible(true);
		MediaPlayer mp = (MediaPlayer) f.get(aty);
		return mp == null ? null : shadowOf(mp);
	}

	@Test
	public void playsPausesResumesAndExits() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/note.amr"),
				new ShadowMediaPlayer.MediaInfo(65400, 0));
		WHSoundPlayerAty aty = start("/sdcard/note.amr");
		assertEquals("note.amr", ((TextView) aty.findViewById(R.id.playerTextTitle)).getText().toString());
		assertEquals(State.STARTED, player(aty).getState());

		aty.findViewById(R.id.playOrPauseIconImg).performClick();
		assertEquals(State.PAUSED, player(aty).getState());
		aty.findViewById(R.id.playOrPauseIconImg).performClick();
		assertEquals(State.STARTED, player(aty).getState());

		aty.findViewById(R.id.exitPlayIconImg).performClick();
		assertNull(player(aty));
		assertTrue(aty.isFinishing());
	}

	@Test
	public void unplayableFileLeavesItStopped() throws Exception {
		WHSoundPlayerAty aty = start("/sdcard/missing.amr");
		assertEquals("STOPPED", String.valueOf((Object) aty.playState));
		assertEquals(State.IDLE, player(aty).getState());
	}
}
