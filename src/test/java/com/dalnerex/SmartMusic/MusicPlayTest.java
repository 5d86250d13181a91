/*
 * Robolectric tests open the Music_play page the way a user would and check what it shows and what
 * it does to the shared service's media player, the music_list database and the speaker link.
 * Local songs are empty files in external storage that ShadowMediaPlayer treats as lasting 200 s,
 * and saved rows are inserted straight into music_list. open builds a fresh page each time,
 * destroying the previous one. Rows are read from trackTable's TableRows, whose first child is the
 * numbered title and whose second is the delete control. Card tests link a speaker and feed it
 * frames, waiting with SpeakerLink.await for work done off the main thread.
 */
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
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static com.dalnerex.SmartMusic.SpeakerLink.frame;
import static org.robolectric.Shadows.shadowOf;

/** Music_play's jobs: lists, finding and playing local music, player controls, card, calls. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
	Application app;
	BTUartService service;
	ActivityController<Music_play> page;
	Music_play p;
	SpeakerLink link;

	@Before
	public void reset() throws Exception {
		service = SpeakerLink.reset();
		app = RuntimeEnvironment.getApplication();
		ValueAnimator.setDurationScale(0); // the CD's endless rotation would move the clock on every idle
	}

	@After
	public void close() throws Exception {
		// Tears down in reverse order: the page, then the link, then any screens opened through
		// SpeakerLink.
		if (page != null) page.pause().stop().destroy();
		if (link != null) link.close();
		SpeakerLink.closeScreens();
	}

	/** Links a speaker; with frames from it, SoundControl must be the service's context. */
	void link(boolean frames) throws Exception {
		if (frames) SpeakerLink.screen(SoundControl.class);
		link = new SpeakerLink().connect();
	}

	/** A card file frame: index, 16 bytes not read, the name in UTF-16LE. */
	static byte[] cardFile(int index, String name) {
		// For "Song.mp3" the name is 16 UTF-16LE bytes, so the payload holds 34 values: index high
		// byte 0 at [0], low byte at [1], 16 zeros, then the name.
		byte[] n = name.getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
		int[] payload = new int[18 + n.length];
		payload[1] = index;
		for (int i = 0; i < n.length; i++) payload[18 + i] = n[i];
		return SpeakerLink.frame(0x82, 4, payload);
	}

	Music_play open() {
		// A second call replaces the page, so only one page is alive at a time.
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
		// The file stays empty; ShadowMediaPlayer reports 200000 ms for it, which becomes the time
		// bar's maximum.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
		return f;
	}

	void saved(String name, String author, int from) {
		saved(name, author, from, 7);
	}

	void saved(String name, String author, int from, int index) {
		SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
		// file_path points under /none/, so these rows have no real file; file_index is the number
		// card rows send to the speaker.
		db.execSQL("insert into music_list (file_name,file_path,come_from,author,file_index) values (?,?,?,?,?)",
				new Object[] {name, "/none/" + name, from, author, index});
		db.close();
	}

	/**
	 * Only TableRow children count; any other views in the table are skipped.
	 */
	List<TableRow> tableRows() {
		List<TableRow> out = new ArrayList<>();
		for (int i = 0; i < p.trackTable.getChildCount(); i++)
			if (p.trackTable.getChildAt(i) instanceof TableRow) out.add((TableRow) p.trackTable.getChildAt(i));
		return out;
	}

	List<String> rows() {
		List<String> out = new ArrayList<>();
		for (TableRow r : tableRows()) out.add(((TextView) r.getChildAt(0)).getText().toString());
		return out;
	}

	View text(String row) {
		// A text not shown gives indexOf -1, and get then throws.
		return tableRows().get(rows().indexOf(row)).getChildAt(0);
	}

	View delete(String row) {
		return tableRows().get(rows().indexOf(row)).getChildAt(1);
	}

	static int icon(ImageView v) {
		// The resource id the drawable was made from, used to tell the play and pause icons apart.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	int count(String where) {
		// The where text is placed into the SQL as given.
		return (int) android.database.DatabaseUtils.longForQuery(p.database, "select count(*) from music_list where " + where, null);
	}

	@Test
	public void newUserFindsPlaysSkipsDeletes() throws Exception {
		File a = song("Music/alpha.mp3");
		song("Music/beta.wav");
		// Only alpha gets an artist, so its row ends alpha-Ann and beta's ends beta-.
		ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		open();
		p.findButton.performClick();
		// The find order of the two files isn't fixed, so alpha is picked by its ending and beta
		// is the other row; == works because both name the same list strings.
		String first = rows().get(0), alpha = first.endsWith("alpha-Ann") ? first : rows().get(1);
		String beta = alpha == first ? rows().get(1) : first;
		text(alpha).performClick();
		idle();
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals("alpha-Ann", p.titleTextView.getText().toString());
		p.nextButton.performClick();
		idle();
		assertEquals("beta-", p.titleTextView.getText().toString());
		assertTrue(service.mediaPlayer.isPlaying());
		// The playing row's delete control has no listener, while alpha, no longer playing, can be
		// deleted without stopping beta.
		assertFalse(delete(beta).hasOnClickListeners());
		delete(alpha).performClick();
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).endsWith(" beta-"));
		assertTrue(service.mediaPlayer.isPlaying());
	}

	@Test
	public void openShowsSavedListOrSaysEmptyAndBackHomeLeave() throws Exception {
		open();
		// An empty list shows a toast and opens on the list layout.
		assertTrue(ShadowToast.showedToast("The music list is empty"));
		assertEquals(View.VISIBLE, p.listLayout.getVisibility());
		// Back first closes the list; only the second back finishes the page.
		p.findViewById(R.id.imageView_title_back).performClick();
		assertEquals(View.VISIBLE, p.playerLayout.getVisibility());
		assertEquals(View.GONE, p.listLayout.getVisibility());
		assertFalse(p.isFinishing());
		p.findViewById(R.id.imageView_title_back).performClick();
		assertTrue(p.isFinishing());
		saved("song", "Bo", 0);
		saved("card", "", 1);
		open();
		// Of the two saved rows only the come_from 0 one is listed; a row reads as a three-digit
		// number, the name and "-author".
		assertEquals("[001 song-Bo]", rows().toString());
		assertEquals(View.VISIBLE, p.playerLayout.getVisibility());
		p.listButton.performClick();
		assertEquals(View.VISIBLE, p.listLayout.getVisibility());
		// A root tap closes a shown list; a second tap with the list hidden changes nothing.
		p.rootLayout.performClick();
		assertEquals(View.VISIBLE, p.playerLayout.getVisibility());
		p.rootLayout.performClick();
		assertEquals(View.VISIBLE, p.playerLayout.getVisibility());
		p.findViewById(R.id.imageView_title_home).performClick();
		assertTrue(p.isFinishing());
		// A list longer than the page holds shows its first 1000 rows; the closed page is let go.
		SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
		for (int i = 0; i < 1000; i++) db.execSQL("insert into music_list (file_name,come_from,author) values ('s',0,'')");
		db.close();
		Music_play closed = p;
		open();
		// 1001 local rows are saved, "song" plus 1000 of "s", and exactly 1000 are shown.
		assertEquals(1000, rows().size());
		// activities is private in Myapp, so reflection reads it.
		java.lang.reflect.Field held = Myapp.class.getDeclaredField("activities");
		held.setAccessible(true);
		assertFalse(((List<?>) held.get(Myapp.getInstance())).contains(closed));
	}

	@Test
	public void findStoresAudioFilesOnceWithNumbers() throws Exception {
		// Extensions match whatever their case (.WMA) and in subfolders; notes.txt is not audio.
		song("a.mp3");
		song("Music/deep/b.WMA");
		song("c.wav");
		song("notes.txt");
		open();
		p.findButton.performClick();
		// A second find adds no duplicates: there are still three come_from 0 rows.
		p.findButton.performClick();
		assertEquals(3, count("come_from=0"));
		List<String> r = rows();
		assertEquals(3, r.size());
		// Rows are numbered 001 to 003 in list order.
		assertTrue(r.get(0).startsWith("001 ") && r.get(2).startsWith("003 "));
		assertTrue(r.toString().contains(" b-") && r.toString().contains(" c-") && r.toString().contains(" a-"));
	}

	@Test
	public void tappedLocalRowPlaysAndMissingFileAlerts() throws Exception {
		File f = song("gone.mp3");
		open();
		p.findButton.performClick();
		text("001 gone-").performClick();
		assertEquals(DataSource.toDataSource(f.getAbsolutePath()), shadowOf(service.mediaPlayer).getDataSource());
		assertTrue(service.mediaPlayer.isPlaying());
		service.mediaPlayer.pause();
		f.delete();
		// With the file deleted, a tap shows the missing-file alert and doesn't start playing.
		text("001 gone-").performClick();
		assertEquals("The music file is missing", alert());
		assertFalse(service.mediaPlayer.isPlaying());
	}

	@Test
	public void playerControls() throws Exception {
		// Linked without frames: only the frames the page sends are read back.
		link(false);
		song("one.mp3");
		song("two.mp3");
		song("three.mp3");
		open();
		p.findButton.performClick();
		String first = rows().get(0).substring(4), last = rows().get(2).substring(4);
		text(rows().get(0)).performClick();
		// localPlaying is set by UpdateRunnable's poll once the player really plays, so it is
		// awaited.
		assertTrue(SpeakerLink.await(() -> p.localPlaying));
		shadowOf(service.mediaPlayer).setCurrentPosition(9000);
		p.playButton.performClick();
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.but_play, icon(p.playButton));
		// Play after pause resumes from 9000 ms instead of starting over.
		p.playButton.performClick();
		assertTrue(service.mediaPlayer.isPlaying());
		assertTrue(service.mediaPlayer.getCurrentPosition() >= 9000);
		assertEquals(R.drawable.but_pause, icon(p.playButton));
		// Prev from the first row wraps to the last, and service.currentIndex follows once
		// UpdateRunnable hands the track over.
		p.prevButton.performClick();
		idle();
		assertEquals(last, p.titleTextView.getText().toString());
		assertTrue(SpeakerLink.await(() -> service.currentIndex == 2));
		// Each press steps the order 0, 1, 2 and back to 0, saving it under play_order_type and
		// showing play_order<n>; three presses end at 0.
		p.orderButton.performClick();
		assertEquals(1, p.prefsStore.getInt("play_order_type"));
		assertEquals(R.drawable.play_order1, icon(p.orderButton));
		p.orderButton.performClick();
		p.orderButton.performClick();
		assertEquals(0, p.prefsStore.getInt("play_order_type"));
		assertEquals(R.drawable.play_order0, icon(p.orderButton));
		// Music mode toggles: 0x0D/5 is sent with 4 first, then with 0.
		p.musicModeButton.performClick();
		assertArrayEquals(frame(0x0D, 5, 4, 0), link.nextFrame(0x0D, 5));
		assertEquals(R.drawable.sound_but_music_mode, shadowOf(p.musicModeButton.getBackground()).getCreatedFromResId());
		p.musicModeButton.performClick();
		assertArrayEquals(frame(0x0D, 5, 0, 0), link.nextFrame(0x0D, 5));
		// The volume reaches the speaker only when the drag ends, as 4/3 with 25.
		p.volumeSeekBar.setProgress(25);
		shadowOf(p.volumeSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(p.volumeSeekBar);
		assertArrayEquals(frame(4, 3, 25), link.nextFrame(4, 3));
		SeekBar.OnSeekBarChangeListener time = shadowOf(p.timeSeekBar).getOnSeekBarChangeListener();
		// The position moves only when the drag ends: 65000 ms seeks the local player to 65 s.
		time.onStartTrackingTouch(p.timeSeekBar);
		p.timeSeekBar.setProgress(65000);
		time.onStopTrackingTouch(p.timeSeekBar);
		idle();
		assertEquals(65, service.mediaPlayer.getCurrentPosition() / 1000);
		// Two more seconds of playback show 01:07, which is 65 s plus 2.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Thread.sleep(300);
		idle();
		assertEquals("01:07", p.currentTimeText.getText().toString());
		assertEquals(200000, p.timeSeekBar.getMax());
		// Seeking 100 ms before the end and moving a second finishes the last track, and playback
		// wraps to the first.
		service.mediaPlayer.seekTo(199900);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(SpeakerLink.await(() -> p.titleTextView.getText().toString().equals(first)));
	}

	@Test
	public void trackEndMarksTheNextRowAndFreesTheFinishedOne() throws Exception {
		song("one.mp3");
		song("two.mp3");
		song("three.mp3");
		open();
		p.findButton.performClick();
		String first = rows().get(0), last = rows().get(2);
		text(last).performClick();
		// !playSwitching waits until ResumePlayTask's 1.5 s window is over, so UpdateRunnable
		// follows the service's next track.
		assertTrue(SpeakerLink.await(() -> p.localPlaying && !p.playSwitching));
		service.mediaPlayer.seekTo(199900);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(SpeakerLink.await(() -> p.titleTextView.getText().toString().equals(first.substring(4))));
		// The first row is now playing and can't be deleted; the finished last row can.
		assertFalse(delete(first).hasOnClickListeners());
		delete(last).performClick();
		assertEquals(2, rows().size());
	}

	@Test
	public void deleteRemovesTheTappedRow() {
		saved("keep", "", 0);
		saved("drop", "", 0);
		open();
		// Deleting removes both the row and its database record.
		delete("002 drop-").performClick();
		assertEquals("[001 keep-]", rows().toString());
		assertEquals(0, count("file_name='drop'"));
	}

	@Test
	public void callPausesAndResumesErrorStopsStatusReachesPage() throws Exception {
		song("call.mp3");
		open();
		p.findButton.performClick();
		text("001 call-").performClick();
		idle();
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		// A ringing call pauses playback and shows the play icon; back to idle, playback resumes.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.but_play, icon(p.playButton));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertTrue(service.mediaPlayer.isPlaying());
		// A player error stops playback and resets the title to Local music.
		shadowOf(service.mediaPlayer).invokeErrorListener(1, 0);
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.but_play, icon(p.playButton));
		assertEquals("Local music", p.titleTextView.getText().toString());
		// A status broadcast makes the page redraw, taking the service's volume 21 into the bar.
		service.speakerVolume = 21;
		app.sendBroadcast(new Intent("com.dalnerex.ZKModel.ACTION_BT_status").putExtra("status", 11));
		idle();
		assertEquals(21, p.volumeSeekBar.getProgress());
		// A call after the page closed leaves the player alone.
		text("001 call-").performClick();
		page.pause().stop().destroy();
		page = null;
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertTrue(service.mediaPlayer.isPlaying());
	}

	@Test
	public void cardListScanStatusSingerPlayAndAlerts() throws Exception {
		saved("old", "", 1);
		link(true);
		// In speaker mode 1 the page lists the saved come_from 1 row, asks for mode 1 with 1/2 and
		// queries the card count with 2/3.
		service.speakerMode = 1;
		open();
		assertEquals("[001 old-]", rows().toString());
		assertArrayEquals(frame(1, 2, 1), link.nextFrame(1, 2));
		assertNotNull(link.nextFrame(2, 3));
		// The count comes as two bytes, 0 and 2: two files, so a scan starts.
		link.feed(frame(0x82, 3, 0, 2));
		assertTrue(SpeakerLink.await(() -> p.scanState == 1 && service.sdScanActive));
		// File number 1 is written into bytes 5 and 6 as 0, 1, followed by two zero bytes.
		assertArrayEquals(frame(2, 4, 0, 1, 0, 0), link.nextFrame(2, 4));
		link.feed(cardFile(1, "Song.mp3"));
		// Each file frame adds its row at once, with the extension dropped from the name.
		assertTrue(SpeakerLink.await(() -> rows().contains("001 Song-")));
		// A received file moves the request on to file 2.
		assertArrayEquals(frame(2, 4, 0, 2, 0, 0), link.nextFrame(2, 4));
		link.feed(cardFile(2, "Tune.mp3"));
		// After the second file the cursor reaches the count of 2, the scan ends and the list
		// reloads; the old row is gone, leaving two come_from 1 records.
		assertTrue(SpeakerLink.await(() -> p.scanState == 0 && rows().size() == 2));
		assertEquals("[001 Song-, 002 Tune-]", rows().toString());
		assertEquals(2, count("come_from=1"));
		// With no scan running, StatusTask's 3/0x20 status query follows.
		assertNotNull(link.nextFrame(3, 0x20));
		// This answer selects file 2, shown as row index 1; bytes 0,0,0xEE,0x48 are 61000 ms
		// (01:01), and bytes 0,3,0x0D,0x40 are 200000 ms (03:20).
		link.feed(frame(0x83, 0x20, 0, 1, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0xEE, 0x48, 0, 3, 0x0D, 0x40));
		assertTrue(SpeakerLink.await(() -> p.currentTrackIndex == 1));
		// The page then asks for the singer with 3/0x31, and the answer's 'B','o' become the
		// author, giving Tune-Bo.
		assertNotNull(link.nextFrame(3, 0x31));
		link.feed(frame(0x83, 0x31, 0, 0, 0, 'B', 'o'));
		assertTrue(SpeakerLink.await(() -> "Tune-Bo".equals(p.titleTextView.getText().toString())));
		assertEquals("03:20", p.totalTimeText.getText().toString());
		assertEquals("01:01", p.currentTimeText.getText().toString());
		assertEquals("[001 Song-, 002 Tune-Bo]", rows().toString());
		assertEquals(R.drawable.but_pause, icon(p.playButton));
		// Tapping a card row sends 3/0x0D with its file number; an answer of 0 brings the failure
		// alert.
		text("001 Song-").performClick();
		assertArrayEquals(frame(3, 0x0D, 0, 1, 0, 0), link.nextFrame(3, 0x0D));
		link.feed(frame(0x83, 0x0D, 0));
		assertTrue(SpeakerLink.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("The card track could not be selected", alert());
		// A later count of 0 brings the empty-card alert.
		link.feed(frame(0x82, 3, 0, 0));
		assertTrue(SpeakerLink.await(() -> alert().equals("The card holds no music")));
	}

	@Test
	public void nextPrevWrapStartWithoutSavedTrackAndShuffleStaysInList() throws Exception {
		song("x.mp3");
		song("y.mp3");
		open();
		p.findButton.performClick();
		// An index past the list makes next start at 0.
		p.currentTrackIndex = 5000;
		p.nextButton.performClick();
		assertEquals(0, p.currentTrackIndex);
		// With two rows, two nexts wrap back to 0 and prev from 0 wraps to 1.
		p.nextButton.performClick();
		p.nextButton.performClick();
		assertEquals(0, p.currentTrackIndex);
		p.prevButton.performClick();
		assertEquals(1, p.currentTrackIndex);
		// In order 2 (shuffle), prev still lands inside the two-row list.
		p.playOrder = 2;
		for (int i = 0; i < 10; i++) {
			p.prevButton.performClick();
			assertTrue(p.currentTrackIndex < 2);
		}
		assertTrue(service.mediaPlayer.isPlaying());
	}

	@Test
	public void cardControlsSelectFilesAndStopWhilePlaying() throws Exception {
		saved("c1", "", 1, 5);
		saved("c2", "", 1, 9);
		link(false);
		service.speakerMode = 1;
		open();
		p.currentTrackIndex = 0;
		// Card next sends the next row's file_index rather than its position: row 1 holds 9.
		p.nextButton.performClick();
		assertArrayEquals(frame(3, 0x0D, 0, 9, 0, 0), link.nextFrame(3, 0x0D));
		// Next from the last row wraps to file 5.
		p.nextButton.performClick();
		assertArrayEquals(frame(3, 0x0D, 0, 5, 0, 0), link.nextFrame(3, 0x0D));
		// Play while not marked playing selects the current file again.
		p.playButton.performClick();
		assertArrayEquals(frame(3, 0x0D, 0, 5, 0, 0), link.nextFrame(3, 0x0D));
		// Marked playing, the play button sends 3/0x23 instead.
		p.isPlayingFlag = true;
		p.playButton.performClick();
		assertNotNull(link.nextFrame(3, 0x23));
		// Find on a card page asks for the card count (2/3) again.
		p.findButton.performClick();
		assertNotNull(link.nextFrame(2, 3));
	}

	@Test
	public void scanEndsWhenSpeakerIsSilentOrPageStops() {
		open();
		p.sdTrackCount = 3;
		p.scanState = 1;
		service.sdScanActive = true;
		ScanTask scan = new ScanTask(p);
		// With no file arriving, scanTicks climbs from 1 to 5 and the scan goes on, since it ends
		// only above 5.
		for (int i = 0; i < 5; i++) scan.run();
		assertEquals(1, p.scanState);
		// The sixth silent tick makes scanTicks 6, which is above 5: the task cancels, scanState
		// returns to 0 and sdScanActive is cleared.
		scan.run();
		assertEquals(0, p.scanState);
		assertFalse(service.sdScanActive);
		p.scanState = 1;
		p.scanTicks = 0;
		// scanStopped ends the scan on the first tick, whatever the tick count.
		p.scanStopped = true;
		new ScanTask(p).run();
		assertEquals(0, p.scanState);
	}
}
