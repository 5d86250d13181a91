package com.dalnerex.SmartMusic;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnerex.data.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Music_play's jobs: lists, finding and playing local music, player controls, card, calls. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
	Application app;
	BTUartService service;
	ActivityController<Music_play> page;
	Music_play p;

	@Before
	public void reset() throws Exception {
		Field f = BTUartService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		app = RuntimeEnvironment.getApplication();
		service = BTUartService.getInstance();
		service.context = app;
		ValueAnimator.setDurationScale(0); // the CD's endless rotation would move the clock on every idle
	}

	@After
	public void close() {
		if (page != null) page.pause().stop().destroy();
	}

	Music_play open() {
		if (page != null) page.pause().stop().destroy();
		page = Robolectric.buildActivity(Music_play.class).setup();
		p = page.get();
		idle();
		return p;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File song(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
		return f;
	}

	void saved(String name, String author, int from) {
		SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
		db.execSQL("insert into music_list (file_name,file_path,come_from,author,file_index) values (?,?,?,?,?)",
				new Object[] {name, "/none/" + name, from, author, 7});
	}

	List<TableRow> tableRows() {
		List<TableRow> out = new ArrayList<>();
		for (int i = 0; i < p.tableLayout1.getChildCount(); i++)
			if (p.tableLayout1.getChildAt(i) instanceof TableRow) out.add((TableRow) p.tableLayout1.getChildAt(i));
		return out;
	}

	List<String> rows() {
		List<String> out = new ArrayList<>();
		for (TableRow r : tableRows()) out.add(((TextView) r.getChildAt(0)).getText().toString());
		return out;
	}

	View text(String row) {
		return tableRows().get(rows().indexOf(row)).getChildAt(0);
	}

	View delete(String row) {
		return tableRows().get(rows().indexOf(row)).getChildAt(1);
	}

	static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	int count(String where) {
		return (int) android.database.DatabaseUtils.longForQuery(p.database, "select count(*) from music_list where " + where, null);
	}

	@Test
	public void newUserFindsPlaysSkipsDeletes() throws Exception {
		File a = song("Music/alpha.mp3");
		song("Music/beta.wav");
		ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		open();
		p.circleButton1.performClick();
		String first = rows().get(0), alpha = first.endsWith("alpha-Ann") ? first : rows().get(1);
		String beta = alpha == first ? rows().get(1) : first;
		text(alpha).performClick();
		idle();
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals("alpha-Ann", p.titleTextView.getText().toString());
		p.cmdRight.performClick();
		idle();
		assertEquals("beta-", p.titleTextView.getText().toString());
		assertTrue(service.mediaPlayer.isPlaying());
		assertFalse(delete(beta).hasOnClickListeners());
		delete(alpha).performClick();
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).endsWith(" beta-"));
		assertTrue(service.mediaPlayer.isPlaying());
	}

	@Test
	public void openShowsSavedListOrSaysEmptyAndBackHomeLeave() {
		open();
		assertEquals("The music list is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, p.relativeLayout2.getVisibility());
		p.findViewById(R.id.imageView_title_back).performClick();
		assertEquals(View.VISIBLE, p.relativeLayout1.getVisibility());
		assertEquals(View.GONE, p.relativeLayout2.getVisibility());
		assertFalse(p.isFinishing());
		p.findViewById(R.id.imageView_title_back).performClick();
		assertTrue(p.isFinishing());
		saved("song", "Bo", 0);
		saved("card", "", 1);
		open();
		assertEquals("[001 song-Bo]", rows().toString());
		assertEquals(View.VISIBLE, p.relativeLayout1.getVisibility());
		p.circleButton.performClick();
		assertEquals(View.VISIBLE, p.relativeLayout2.getVisibility());
		p.findViewById(R.id.imageView_title_home).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void findStoresAudioFilesOnceWithNumbers() throws Exception {
		song("a.mp3");
		song("Music/deep/b.WMA");
		song("c.wav");
		song("notes.txt");
		open();
		p.circleButton1.performClick();
		p.circleButton1.performClick();
		assertEquals(3, count("come_from=0"));
		List<String> r = rows();
		assertEquals(3, r.size());
		assertTrue(r.get(0).startsWith("001 ") && r.get(2).startsWith("003 "));
		assertTrue(r.toString().contains(" b-") && r.toString().contains(" c-") && r.toString().contains(" a-"));
	}

	@Test
	public void tappedLocalRowPlaysAndMissingFileAlerts() throws Exception {
		File f = song("gone.mp3");
		open();
		p.circleButton1.performClick();
		text("001 gone-").performClick();
		assertEquals(DataSource.toDataSource(f.getAbsolutePath()), shadowOf(service.mediaPlayer).getDataSource());
		assertTrue(service.mediaPlayer.isPlaying());
		service.mediaPlayer.pause();
		f.delete();
		text("001 gone-").performClick();
		assertEquals("The music file is missing", alert());
		assertFalse(service.mediaPlayer.isPlaying());
	}

	@Test
	public void playerControls() throws Exception {
		song("one.mp3");
		song("two.mp3");
		song("three.mp3");
		open();
		p.circleButton1.performClick();
		String last = rows().get(2).substring(4);
		text(rows().get(0)).performClick();
		p.cmdCenter.performClick();
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.but_play, icon(p.cmdCenter));
		Thread.sleep(300);
		idle();
		p.cmdCenter.performClick();
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.but_pause, icon(p.cmdCenter));
		p.cmdLeft.performClick();
		idle();
		assertEquals(last, p.titleTextView.getText().toString());
		p.cmdUp.performClick();
		assertEquals(1, p.prefsStore.getInt("play_order_type"));
		assertEquals(R.drawable.play_order1, icon(p.cmdUp));
		p.cmdUp.performClick();
		p.cmdUp.performClick();
		assertEquals(0, p.prefsStore.getInt("play_order_type"));
		assertEquals(R.drawable.play_order0, icon(p.cmdUp));
		p.loopModeButton.performClick();
		assertEquals(4, p.repeatMode);
		assertEquals(R.drawable.sound_but_music_mode, shadowOf(p.loopModeButton.getBackground()).getCreatedFromResId());
		p.loopModeButton.performClick();
		assertEquals(0, p.repeatMode);
		SeekBar.OnSeekBarChangeListener time = shadowOf(p.seekBar3).getOnSeekBarChangeListener();
		time.onStartTrackingTouch(p.seekBar3);
		p.seekBar3.setProgress(65000);
		time.onStopTrackingTouch(p.seekBar3);
		idle();
		assertEquals(65000, service.mediaPlayer.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Thread.sleep(300);
		idle();
		assertEquals("01:07", p.currentTimeText.getText().toString());
		assertEquals(200000, p.seekBar3.getMax());
	}

	@Test
	public void deleteRemovesTheTappedRow() {
		saved("keep", "", 0);
		saved("drop", "", 0);
		open();
		delete("002 drop-").performClick();
		assertEquals("[001 keep-]", rows().toString());
		assertEquals(0, count("file_name='drop'"));
	}

	@Test
	public void callPausesAndResumesErrorStopsStatusReachesPage() throws Exception {
		song("call.mp3");
		open();
		p.circleButton1.performClick();
		text("001 call-").performClick();
		idle();
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.but_play, icon(p.cmdCenter));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertTrue(service.mediaPlayer.isPlaying());
		shadowOf(service.mediaPlayer).invokeErrorListener(1, 0);
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.but_play, icon(p.cmdCenter));
		assertEquals("Local music", p.titleTextView.getText().toString());
		service.defaultVolume = 21;
		app.sendBroadcast(new Intent("com.dalnerex.ZKModel.ACTION_BT_status").putExtra("status", 11));
		idle();
		assertEquals(21, p.seekBar2.getProgress());
	}
}
