/*
 * Runs a music player page that plays either local audio files through the shared media player in
 * BTUartService or files on the speaker's SD card by sending it byte frames. Incoming frames go to
 * parseFrame, which sorts them by bytes 3 and 4. It updates play state, fills sdTracks, and writes
 * rows to the SQLite table music_list, where come_from is 0 for local rows and 1 for SD rows. It
 * then posts numbered messages to handler so the screen is refreshed. loadPlaylist and addTrackRow
 * build the list rows, playTrack and stepTrack choose a track, and refreshPlayState and
 * updateTrackInfo keep the buttons, disc animation and seek bar in step with that state. The
 * lifecycle methods swap the list type, track index and flags with the BTUartService singleton and
 * with the prefs keys "play_list" and "save_music_ch".
 */
package com.dalnerex.SmartMusic;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnerex.data.DbHelper;
import com.dalnerex.util.PrefsStore;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;

/**
 * The timer tasks, click and seek listeners, receiver and handler used here are all built with
 * this activity, so they all read and write the same fields below.
 */
public class Music_play extends Activity
{
	ImageView orderButton;
	ImageView prevButton;
	ImageView playButton;
	ImageView nextButton;
	ImageView listButton;
	ImageView logoImg;
	ImageView cdImg;
	ImageView findButton;
	ScrollView scrollView;
	/**
	 * Turns cdImg from 0 to 360 degrees every 5000 ms and repeats forever. Stopping playback
	 * pauses it rather than resetting it, so the disc carries on from its current angle.
	 */
	ObjectAnimator cdRot;
	/**
	 * Frame animation set as the logo's background in onCreate, started and stopped together with
	 * cdRot.
	 */
	AnimationDrawable cdAnim;
	SeekBar volumeSeekBar;
	SeekBar timeSeekBar;
	RelativeLayout listLayout;
	RelativeLayout playerLayout;
	RelativeLayout rootLayout;
	TableLayout trackTable;
	TextView currentTimeText;
	TextView totalTimeText;
	AudioManager audioManager;
	int maxVolume;
	PrefsStore prefsStore;
	private DbHelper dbHelper;
	SQLiteDatabase database;
	int selectedRow;
	Context appContext;
	TextView titleTextView;
	Button musicModeButton;
	ProgressTask progressTask;
	StatusTask statusTask;
	private Timer progressTimer;
	private Timer statusTimer;
	private CallStateListener callStateListener;
	ProgressDialog scanningDialog;
	boolean loadingFlag;
	int frameCount;
	/**
	 * After parseFrame it holds 0 or 1, because any byte of 2 or more is clamped to 1.
	 */
	int paiIndex;
	/**
	 * Holds 0 to 4 after parseFrame. A value of 4 shows the music-mode button image and lets
	 * sendSoundMode send the second frame.
	 */
	int lampModeIndex;
	boolean lampPowerOn;
	boolean listShown;
	boolean isChinese;
	boolean pausedByCall;
	boolean seekingFlag;
	boolean speakerLinked;
	boolean scanStopped;
	boolean updatesHeld;
	boolean localPlaying;
	boolean isActive;
	/**
	 * Starts true and is cleared the first time an empty list is loaded, so the empty-list notice
	 * shows at most once per activity.
	 */
	boolean showEmptyNotice;
	boolean playSwitching;
	boolean playConfirmed;
	/**
	 * Read from the "play_order_type" pref in onResume. Order 2 makes stepTrack pick a random
	 * track, and each of 0, 1 and 2 has its own button image.
	 */
	int playOrder;
	int scanTicks;
	int receivedFileCount;
	/**
	 * Next free slot in sdTracks for a file-name frame (130/4). It is reset to 0 when a scan
	 * starts and moves up once per stored file.
	 */
	int sdFileCursor;
	int pendingIndex;
	/**
	 * Database ID of the track being played, with 0 for none. loadPlaylist highlights the matching
	 * row and leaves that row without a delete listener.
	 */
	int currentTrackId;
	int sdFileIndex;
	/**
	 * sdDuration and sdPosition are in milliseconds: updateTrackInfo divides them by 1000 for the
	 * seek bar and passes them to formatDuration as they are.
	 */
	long sdDuration;
	long sdPosition;
	int sdPlayState;
	/**
	 * 0 when idle; a track-count frame (130/3) sets it to 1. parseFrame posts refresh message 8
	 * only while it is 0.
	 */
	int scanState;
	boolean dragVolume;
	boolean dragTime;
	boolean isPlayingFlag;
	boolean listRefreshFlag;
	/**
	 * Position in localTracks or sdTracks, depending on playListType. A value of 5000 or more
	 * means no track, and updateTrackInfo then just stops playback.
	 */
	int currentTrackIndex;
	int localTrackCount;
	int sdTrackCount;
	/**
	 * Both arrays hold 1000 entries. parseFrame and loadPlaylist cap their counts at 1000, so
	 * positions taken from those counts stay inside the arrays.
	 */
	TrackItem[] localTracks;
	TrackItem[] sdTracks;
	String[] audioFormats;
	/**
	 * Text stored by setPendingMessage for the handler, which is sent message 3 right after it is
	 * set.
	 */
	String pendingMessage;
	private View.OnClickListener deleteClickListener;
	private View.OnClickListener itemClickListener;
	private BroadcastReceiver statusReceiver;
	/**
	 * Gets what codes 3, 4, 5, 6, 7 and 8 from the methods in this class.
	 */
	Handler handler;
	Runnable updateRunnable;

	public Music_play()
	{
		loadingFlag = false;
		frameCount = 0;
		paiIndex = 0;
		lampModeIndex = 0;
		lampPowerOn = false;
		listShown = false;
		isChinese = true;
		pausedByCall = false;
		seekingFlag = false;
		speakerLinked = false;
		scanStopped = false;
		updatesHeld = false;
		localPlaying = false;
		isActive = true;
		showEmptyNotice = true;
		playSwitching = false;
		playConfirmed = false;
		playOrder = 0;
		scanTicks = 0;
		receivedFileCount = 0;
		sdFileCursor = 0;
		pendingIndex = 0;
		currentTrackId = 0;
		sdFileIndex = 0;
		sdDuration = 0L;
		sdPosition = 0L;
		sdPlayState = 0;
		scanState = 0;
		dragVolume = false;
		dragTime = false;
		isPlayingFlag = false;
		listRefreshFlag = false;
		currentTrackIndex = 0;
		localTrackCount = 0;
		sdTrackCount = 0;
		// Each slot stays null until loadPlaylist or a file-name frame fills it, which is why the
		// SD lookups check for null.
		localTracks = new TrackItem[1000];
		sdTracks = new TrackItem[1000];
		audioFormats = (new String[] {
			".mp3", ".wma", ".wav"
		});
		pendingMessage = "";
		// The listeners, receiver, handler and runnable are built here, before onCreate, so the
		// constructor can hand each one this activity.
		deleteClickListener = new DeleteClickListener(this);
		itemClickListener = new ListItemClickListener(this);
		statusReceiver = new StatusReceiver(this);
		handler = new MusicPlayHandler(this);
		updateRunnable = new UpdateRunnable(this);
	}

	/**
	 * Adds 0.5 before the cast so the result rounds to the nearest pixel. For example, 36 dp at
	 * density 2.0 gives 72.5, which becomes 72; at density 1.5 it gives 54.5, which becomes 54.
	 */
	private static int dpToPx(Context context, int dp)
	{
		return (int)(0.5F + context.getResources().getDisplayMetrics().density * dp);
	}

	/**
	 * Builds the hex text by repeatedly taking value mod 16 and putting each digit in front of the
	 * result. Zero returns "00" straight away.
	 */
	private static String formatHex(long value)
	{
		if (value == 0L)
		{
			return "00";
		}
		String result = "";
		for (; value > 0L; value /= 16L)
		{
			int remainder = (int)value % 16;
			String digit;
			switch (remainder)
			{
				case 10:
					digit = "A";
					break;

				case 11:
					digit = "B";
					break;

				case 12:
					digit = "C";
					break;

				case 13:
					digit = "D";
					break;

				case 14:
					digit = "E";
					break;

				case 15:
					digit = "F";
					break;

				default:
					digit = String.valueOf(remainder);
					break;
			}
			result = (new StringBuilder(String.valueOf(digit))).append(result).toString();
		}

		// An odd number of digits is padded to an even count. For example, 10 gives "A" and then
		// "0A", 255 gives "FF", and 256 gives "100" and then "0100". For one byte the result is
		// therefore always two digits.
		if (result.length() % 2 == 1)
		{
			return (new StringBuilder("0")).append(result).toString();
		} else
		{
			return result;
		}
	}

	static String nullToEmpty(String s)
	{
		if (s != null)
		{
			return s;
		} else
		{
			return "";
		}
	}

	/**
	 * Splits the time into whole minutes and seconds, each padded to two digits. For example,
	 * 125000 ms gives 2 and 5, so "02:05". Minutes of 100 or more print all their digits, so
	 * 6,000,000 ms gives "100:00".
	 */
	static String formatDuration(long millis)
	{
		int minutes = (int)(millis / 1000L / 60L);
		int seconds = (int)((millis / 1000L) % 60L);
		String minStr;
		if (minutes < 10)
		{
			minStr = (new StringBuilder("0")).append(minutes).toString();
		} else
		{
			minStr = (new StringBuilder(String.valueOf(minutes))).toString();
		}
		String secStr;
		if (seconds < 10)
		{
			secStr = (new StringBuilder("0")).append(seconds).toString();
		} else
		{
			secStr = String.valueOf(seconds);
		}
		return (new StringBuilder(String.valueOf(minStr))).append(":").append(secStr).toString();
	}

	private static String unescapeUnicode(String s)
	{
		int len = s.length();
		StringBuffer buf = new StringBuffer(len);
		int i = 0;
		for (; i < len; )
		{
			char ch = s.charAt(i++);
			if (ch != '\\')
			{
				buf.append(ch);
				continue;
			}
			ch = s.charAt(i++);
			if (ch == 'u')
			{
				int value = 0;
				for (int j = 0; j < 4; j++)
				{
					char c1 = s.charAt(i++);
					switch (c1)
					{
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + c1 - 48;
							break;

						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + c1 - 97;
							break;

						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + c1 - 65;
							break;

						default:
							// A character that is not a hex digit stops the decoding with an
							// exception, and parseFrame does not catch it.
							throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
					}
				}

				buf.append((char)value);
			} else
			{
				if (ch == 't')
				{
					ch = '\t';
				} else
				if (ch == 'r')
				{
					ch = '\r';
				} else
				if (ch == 'n')
				{
					ch = '\n';
				} else
				if (ch == 'f')
				{
					ch = '\f';
				}
				buf.append(ch);
			}
		}

		return buf.toString();
	}

	/**
	 * Reads the frame's byte 2 (kept as b1 and used as a length field), its type in byte 3 and its
	 * command in byte 4. Frames that are null, shorter than 5 bytes, or whose length is larger
	 * than the array are ignored. Each branch checks b1 and length again before reading higher
	 * bytes. The method always returns 0.
	 */
	protected final int parseFrame(byte array[], int length)
	{
		if (array == null || length < 5 || length > array.length)
		{
			return 0;
		}
		int b1 = array[2] & 255;
		int cmdType = array[3] & 255;
		int cmdId = array[4] & 255;
		switch (cmdType)
		{
		default:
			break;

		case 132:
			switch (cmdId)
			{
			default:
				break;

			case 4:
				// Type 132 with command 4 only makes the page show the current state again.
				refreshPlayState();
				break;
			}
			break;

		case 136:
			switch (cmdId)
			{
			default:
				break;
			}
			break;

		case 138:
			switch (cmdId)
			{
			default:
				break;

			case 1:
				if (b1 >= 12 && length > 13)
				{
					// Bytes 9-11 all zero means the lamp is off. Byte 12 is lampModeIndex,
					// clamped to 4, and byte 13 is paiIndex, clamped to 1.
					int c0 = array[9] & 255;
					int c1 = array[10] & 255;
					int c2 = array[11] & 255;
					if (c0 == 0 && c1 == 0 && c2 == 0)
					{
						lampPowerOn = false;
					} else
					{
						lampPowerOn = true;
					}
					lampModeIndex = array[12] & 255;
					paiIndex = array[13] & 255;
					if (paiIndex >= 2)
					{
						paiIndex = 1;
					}
					if (lampModeIndex > 4)
					{
						lampModeIndex = 4;
					}
					if (lampModeIndex == 4)
					{
						// Mode 4 shows the music-mode image, and every other mode shows the plain
						// image.
						musicModeButton.setBackgroundResource(R.drawable.sound_but_music_mode);
					} else
					{
						musicModeButton.setBackgroundResource(R.drawable.sound_but_music_mode0);
					}
				}
				break;
			}
			break;

		case 129:
			switch (cmdId)
			{
			default:
				break;

			case 2:
				// While this page is not active, local playback is stopped unless playListType 0 is
				// paired with speakerMode 3, or playListType 1 with speakerMode 1.
				if (!isActive)
				{
					if (BTUartService.getInstance().playListType == 0 && BTUartService.getInstance().speakerMode != 3)
					{
						stopPlayback();
					}
					if (BTUartService.getInstance().playListType == 1 && BTUartService.getInstance().speakerMode != 1)
					{
						stopPlayback();
					}
				}
				// The refresh comes after any stop, so the buttons and animation match whatever
				// state is left.
				refreshPlayState();
				break;

			case 3:
				if (!isActive)
				{
					if (BTUartService.getInstance().playListType == 0 && BTUartService.getInstance().speakerMode != 3)
					{
						stopPlayback();
					}
					if (BTUartService.getInstance().playListType == 1 && BTUartService.getInstance().speakerMode != 1)
					{
						stopPlayback();
					}
				}
				refreshPlayState();
				break;
			}
			break;

		case 131:
			switch (cmdId)
			{
			default:
				break;

			case 13:
				// Type 131 with command 13 means the speaker could not select an SD file, and the
				// user gets an alert.
				BTUartService.getInstance().showAlert(appContext.getString(R.string.str_media_sd_select_failed), "");
				break;

			case 49:
				if (b1 > 2 && length > 9)
				{
					// The singer name is copied in pairs from byte 8 up to byte length-3 and
					// decoded as GB2312. If that charset is missing, the exception is printed and
					// singer stays "".
					byte singerBytes[] = new byte[length - 9];
					int n = 0;
					for (int j = 8; j < length - 2; j += 2)
					{
						singerBytes[n * 2 + 0] = array[j + 0];
						singerBytes[n * 2 + 1] = array[j + 1];
						n++;
					}

					String singer = "";
					try
					{
						singer = new String(singerBytes, "GB2312");
					}
					catch (UnsupportedEncodingException unsupportedencodingexception2)
					{
						unsupportedencodingexception2.printStackTrace();
					}
					BTUartService.logDebug((new StringBuilder("歌手:")).append(singer).toString());
					// An empty name is replaced by a space. The status frame below asks for the
					// singer only when author equals "", so this stops the same track from being
					// queried again and again.
					if (singer.equals(""))
					{
						singer = " ";
					}
					// The name is stored in memory and in the database only when the current
					// position holds an SD track with a database ID greater than 0.
					if (currentTrackIndex >= 0 && currentTrackIndex < sdTracks.length && sdTracks[currentTrackIndex] != null && sdTracks[currentTrackIndex].id > 0)
					{
						sdTracks[currentTrackIndex].author = singer;
						database.execSQL((new StringBuilder("update ")).append(" music_list set author=? where ID=? ").toString(), (new String[] {
							singer, String.valueOf(sdTracks[currentTrackIndex].id)
						}));
					}
					// Refresh message 8 is posted only when updates are not held and no SD scan is
					// running. This check is repeated after the status frame below.
					if (!updatesHeld && scanState == 0)
					{
						Message msgObj = new Message();
						msgObj.what = 8;
						handler.sendMessage(msgObj);
					}
				}
				break;

			case 32:
				if (b1 >= 11 + 2 && length > 18)
				{
					// Byte 6 is read as a signed value. Only 0 and 4 count as stopped, and that
					// result is copied into the service's sdStopped flag.
					sdPlayState = array[6];
					if (sdPlayState != 0 && sdPlayState != 4)
					{
						isPlayingFlag = true;
						BTUartService.getInstance().sdStopped = false;
					} else
					{
						isPlayingFlag = false;
						BTUartService.getInstance().sdStopped = true;
					}
					BTUartService.logDebug((new StringBuilder("cur_sd_play_state:")).append(sdPlayState).toString());
					// Bytes 11 and 12 form a 16-bit big-endian file index. For example, 0x01 and
					// 0x02 give 1 × 256 + 2 = 258.
					sdFileIndex = (array[11] & 255) * 256 + (array[12] & 255);
					// 50000 marks "file index not in the SD list"
					int found = 0;
					// Linear search through the first sdTrackCount entries for the slot whose
					// fileIndex matches.
					while (true)
					{
						if (found >= sdTrackCount)
						{
							found = 50000;
							break;
						}
						if (sdTracks[found] != null && sdTracks[found].fileIndex == sdFileIndex)
						{
							break;
						}
						found++;
					}

					// The current position changes only when a match is found. If the new track
					// has no singer yet, a singer query is sent 100 ms later.
					if (found != currentTrackIndex && found != 50000)
					{
						currentTrackIndex = found;
						if (sdTracks[currentTrackIndex].author.equals(""))
						{
							BTUartService.getInstance().sendDelayed(BTUartService.getInstance().cmdSingerQuery, 100);
						}
					}
					// Bytes 15 to 18 form a big-endian position in milliseconds. For example, 0,
					// 0, 0x27, 0x10 gives 10000. A result of 0 keeps the old position. So does a
					// result whose top bit is set, because it comes out negative as an int.
					int k = (array[15] & 255) * 16777216 + 0 + (array[16] & 255) * 65536 + (array[17] & 255) * 256 + (array[18] & 255) * 1;
					if (k > 0)
					{
						sdPosition = k;
					}
					if (b1 >= 17 && length > 22)
					{
						// Bytes 19 to 22 give the duration in the same way, but only when the
						// frame is long enough. Otherwise a fixed 500000 ms is used so the seek
						// bar still has a range.
						sdDuration = (array[19] & 255) * 16777216 + 0 + (array[20] & 255) * 65536 + (array[21] & 255) * 256 + (array[22] & 255) * 1;
					} else
					{
						sdDuration = 500000L;
					}
					if (!updatesHeld && scanState == 0)
					{
						Message msgObj1 = new Message();
						msgObj1.what = 8;
						handler.sendMessage(msgObj1);
					}
				}
				break;
			}
			break;

		case 130:
			switch (cmdId)
			{
			default:
				break;

			case 3:
				if (b1 == 2 && length > 6)
				{
					// Bytes 5 and 6 give the number of files on the card. For example, 0x01 and
					// 0xF4 give 500. Counts over 1000 are cut to the array size.
					sdTrackCount = (array[5] & 255) * 256 + (array[6] & 255);
					BTUartService.logDebug((new StringBuilder("get max_sd_index:")).append(sdTrackCount).toString());
					if (sdTrackCount > 1000)
					{
						sdTrackCount = 1000;
					}
					if (sdTrackCount == 0)
					{
						BTUartService.getInstance().showAlert(getString(R.string.str_media_sd_is_null), "");
					} else
					{
						scanState = 1;
						// All stored SD rows are deleted before the scan, so the rows added by the
						// file-name frames that follow replace them rather than piling up next to
						// them.
						database.execSQL((new StringBuilder("delete from ")).append("music_list").append(" where ").append("come_from").append("=?").toString(), new String[] {
							"1"
						});
						receivedFileCount = 0;
						scanTicks = 0;
						sdFileCursor = 0;
						scanStopped = false;
						(new Timer()).schedule(new ScanTask(this), 300L, 700L);
						BTUartService.getInstance().sdScanActive = true;
					}
				}
				break;

			case 4:
				BTUartService.logDebug((new StringBuilder("get file len:")).append(b1).toString());
				// The frame must have b1 over 18, and the cursor must be inside sdTracks. Once
				// 1000 files have been stored, any further file frames are dropped.
				if (b1 > 7 + 2 + 9 && length > 6 && sdFileCursor >= 0 && sdFileCursor < sdTracks.length)
				{
					int fileIndex = (array[5] & 255) * 256 + (array[6] & 255);
					String escapedName = "";
					// file name arrives as UTF-16LE, rebuilt as \\uXXXX escapes
					for (int k = 11 + 7 + 5; k < length - 2; k += 2)
					{
						escapedName = (new StringBuilder(String.valueOf(escapedName))).append("\\u").append(formatHex(array[k + 1] & 255)).append(formatHex(array[k] & 255)).toString();
					}

					BTUartService.logDebug((new StringBuilder("文件")).append(fileIndex).append(":").append(unescapeUnicode(escapedName)).toString());
					String fileName = unescapeUnicode(escapedName);
					// The name is cut at its first dot only when that dot comes after position 3.
					// For example, "song.mp3" becomes "song", but "abc.mp3" keeps its extension.
					int dot = fileName.indexOf(".");
					if (dot > 3)
					{
						fileName = fileName.substring(0, dot);
					}
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String updateTime = dateformat.format(new Date(System.currentTimeMillis()));
					// Values follow the insert's column order: name, empty path, come_from 1,
					// empty author, empty paly_time, status 0, current time, and file index.
					Object musicItem[] = new Object[8];
					musicItem[0] = fileName;
					musicItem[1] = "";
					musicItem[2] = Integer.valueOf(1);
					musicItem[3] = "";
					musicItem[4] = "";
					musicItem[5] = Integer.valueOf(0);
					musicItem[6] = updateTime;
					musicItem[7] = Integer.valueOf(fileIndex);
					database.execSQL((new StringBuilder("insert into ")).append("music_list").append(" (file_name,file_path,come_from,author,paly_time,status,update_time,file_index) values (?,?,?,?,?,?,?,?) ").toString(), musicItem);
					// Reads back the newest SD row with this file index to get its generated ID,
					// or 0 if none is found.
					Cursor cursor = database.rawQuery((new StringBuilder("select * from ")).append("music_list").append(" where ").append("come_from").append(" = ? ").append(" and ").append("file_index").append(" = ? ").append(" order by ").append("ID").append(" desc ").toString(), new String[] {
						"1", String.valueOf(fileIndex)
					});
					int rowId;
					if (cursor.moveToNext())
					{
						rowId = cursor.getInt(cursor.getColumnIndex("ID"));
					} else
					{
						rowId = 0;
					}
					cursor.close();
					sdTracks[sdFileCursor] = new TrackItem(this);
					sdTracks[sdFileCursor].author = "";
					sdTracks[sdFileCursor].name = fileName;
					sdTracks[sdFileCursor].path = "";
					sdTracks[sdFileCursor].position = 0L;
					sdTracks[sdFileCursor].status = false;
					sdTracks[sdFileCursor].selected = false;
					sdTracks[sdFileCursor].playTime = 0;
					sdTracks[sdFileCursor].id = rowId;
					sdTracks[sdFileCursor].fileIndex = fileIndex;
					// Message 4 carries the list position in arg1 and the database ID in arg2,
					// matching the i and j parameters of addTrackRow.
					Message msgObj2 = new Message();
					msgObj2.what = 4;
					msgObj2.arg1 = sdFileCursor;
					msgObj2.arg2 = rowId;
					handler.sendMessage(msgObj2);
					sdFileCursor++;
					receivedFileCount++;
				}
				break;
			}
			break;
		}
		return 0;
	}

	/**
	 * Copies the speaker volume and link state from the service onto the page, then sets the play
	 * button and the animations. isPlayingFlag is only ever set to true here, so if the local
	 * player is idle, the flag keeps whatever value SD status frames or earlier calls gave it.
	 * Message 6 is posted at the end.
	 */
	final void refreshPlayState()
	{
		BTUartService.getInstance().isConnected(true);
		BTUartService.logDebug((new StringBuilder("play_list_type:")).append(BTUartService.getInstance().playListType).toString());
		volumeSeekBar.setProgress(BTUartService.getInstance().speakerVolume);
		if (BTUartService.getInstance().state == 3)
		{
			speakerLinked = true;
		} else
		{
			speakerLinked = false;
		}
		if (BTUartService.getInstance().mediaPlayer != null && BTUartService.getInstance().mediaPlayer.isPlaying())
		{
			isPlayingFlag = true;
		}
		if (isPlayingFlag)
		{
			playButton.setImageResource(R.drawable.but_pause);
			cdAnim.start();
			// The disc is started only when it has never run or is paused, so a disc that is
			// already turning is not restarted.
			if (!cdRot.isStarted() || isCdRotationPaused())
			{
				cdRot.start();
			}
		} else
		{
			playButton.setImageResource(R.drawable.but_play);
			cdAnim.stop();
			pauseCdRotation();
		}
		Message msgObj = new Message();
		msgObj.what = 6;
		handler.sendMessage(msgObj);
	}

	/**
	 * Rebuilds the whole list from the music_list rows whose come_from equals listType, ordered by
	 * file_index. It also fills localTracks or sdTracks, the matching count, and the service's
	 * playlist and trackCount.
	 */
	final void loadPlaylist(int listType)
	{
		trackTable.removeAllViews();
		BTUartService.getInstance().trackCount = 0;
		Cursor cursor = database.rawQuery((new StringBuilder("select * from ")).append("music_list").append(" where ").append("come_from").append(" = ? ").append(" order by ").append("file_index").append(" ").toString(), new String[] {
			String.valueOf(listType)
		});
		int count = cursor.getCount();
		// The first empty result switches to the list view and queues the empty-list message.
		// Later empty results just leave the table cleared, with the counts left as they were.
		if (count == 0 && showEmptyNotice)
		{
			showEmptyNotice = false;
			playerLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			listShown = true;
			setPendingMessage(getString(R.string.str_media_list_is_null));
			cursor.close();
			return;
		}
		// At most 1000 rows are read, matching the size of the track arrays and the cap in
		// parseFrame.
		if (count > 1000)
		{
			count = 1000;
		}
		TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
		rowParams.width = TableLayout.LayoutParams.MATCH_PARENT;
		rowParams.height = dpToPx(this, 36);
		TableLayout.LayoutParams lineParams = new TableLayout.LayoutParams();
		lineParams.width = TableLayout.LayoutParams.MATCH_PARENT;
		lineParams.height = dpToPx(this, 1);
		TableRow.LayoutParams textParams = new TableRow.LayoutParams();
		textParams.width = dpToPx(this, 285);
		textParams.height = dpToPx(this, 45);
		textParams.leftMargin = dpToPx(this, 10);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		TableRow.LayoutParams layoutparams = new TableRow.LayoutParams();
		layoutparams.width = dpToPx(this, 60);
		layoutparams.height = dpToPx(this, 30);
		layoutparams.leftMargin = dpToPx(this, 1);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		if (listType == 0)
		{
			localTrackCount = count;
		} else
		{
			sdTrackCount = count;
		}
		// The service's count is set even when it is 0, and the list becomes the same length as
		// the table rows.
		BTUartService.getInstance().trackCount = count;
		if (count > 0)
		{
			View view1 = new View(this);
			view1.setLayoutParams(lineParams);
			view1.setBackgroundColor(getResources().getColor(R.color.split_line));
			trackTable.addView(view1, lineParams);
			int j = 0;
			do
			{
				// The loop ends at the capped count or when the cursor runs out of rows, whichever
				// comes first.
				if (j >= count || !cursor.moveToNext())
				{
					break;
				}
				TrackItem pmusicitem = new TrackItem(this);
				pmusicitem.id = cursor.getInt(cursor.getColumnIndex("ID"));
				pmusicitem.fileIndex = cursor.getInt(cursor.getColumnIndex("file_index"));
				pmusicitem.playTime = cursor.getInt(cursor.getColumnIndex("paly_time"));
				if (cursor.getInt(cursor.getColumnIndex("status")) == 1)
				{
					pmusicitem.status = true;
				} else
				{
					pmusicitem.status = false;
				}
				pmusicitem.selected = false;
				pmusicitem.path = cursor.getString(cursor.getColumnIndex("file_path"));
				pmusicitem.name = cursor.getString(cursor.getColumnIndex("file_name"));
				pmusicitem.author = cursor.getString(cursor.getColumnIndex("author"));
				if (listType == 0)
				{
					localTracks[j] = pmusicitem;
					// The service's playlist gets file paths for local tracks but file_index
					// values as text for SD tracks.
					BTUartService.getInstance().playlist[j] = cursor.getString(cursor.getColumnIndex("file_path"));
				} else
				{
					sdTracks[j] = pmusicitem;
					BTUartService.getInstance().playlist[j] = cursor.getString(cursor.getColumnIndex("file_index"));
				}
				TableRow tablerow = new TableRow(this);
				TextView textview = new TextView(this);
				ImageView imageview = new ImageView(this);
				tablerow.setLayoutParams(rowParams);
				// Each label is the padded position, then the name, a dash and the author. Labels
				// longer than 22 characters are cut to 19 characters plus "...", so they never go
				// over 22.
				String s = (new StringBuilder(String.valueOf(Myapp.padToThreeDigits(j + 1)))).append(" ").append(pmusicitem.name).append("-").append(pmusicitem.author).toString();
				if (s.length() > 22)
				{
					s = s.substring(0, 19);
					s = (new StringBuilder(String.valueOf(s))).append("...").toString();
				}
				textview.setText(s);
				textview.setLayoutParams(textParams);
				textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				// The text tag holds the list position, while the delete image's tag holds the
				// database ID. The two click listeners read these different keys.
				textview.setTag(Integer.valueOf(j));
				imageview.setTag(Integer.valueOf(pmusicitem.id));
				// The row of the track being played is highlighted and gets no delete listener, so
				// that track cannot be deleted from its own row.
				if (currentTrackId > 0 && currentTrackId == pmusicitem.id)
				{
					textview.setTextAppearance(this, R.style.list_bt_name_list_cur);
					imageview.setImageResource(R.drawable.music_delete0);
					textview.setOnClickListener(itemClickListener);
				} else
				{
					textview.setTextAppearance(this, R.style.list_bt_name_list);
					imageview.setImageResource(R.drawable.music_delete0);
					textview.setOnClickListener(itemClickListener);
					imageview.setOnClickListener(deleteClickListener);
				}
				imageview.setLayoutParams(layoutparams);
				tablerow.addView(textview);
				tablerow.addView(imageview);
				trackTable.addView(tablerow, new TableRow.LayoutParams());
				View view2 = new View(this);
				view2.setLayoutParams(lineParams);
				view2.setBackgroundColor(getResources().getColor(R.color.split_line));
				trackTable.addView(view2, lineParams);
				j++;
			} while (true);
		}
		cursor.close();
		trackTable.postInvalidate();
		scrollView.postInvalidate();
	}

	/**
	 * Adds one row to the end of the table, using the same layout and truncation as loadPlaylist.
	 * Here i is the list position (used for the label and the text tag) and j is the database ID
	 * (the delete tag). Only position 0 adds the top divider, so calling this for 0, 1, 2 and so
	 * on builds the same table that one loadPlaylist pass does. These rows always get a delete
	 * listener.
	 */
	final void addTrackRow(TrackItem musicitem, int i, int j)
	{
		TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
		rowParams.width = TableLayout.LayoutParams.MATCH_PARENT;
		rowParams.height = dpToPx(this, 36);
		TableLayout.LayoutParams lineParams = new TableLayout.LayoutParams();
		lineParams.width = TableLayout.LayoutParams.MATCH_PARENT;
		lineParams.height = dpToPx(this, 1);
		TableRow.LayoutParams textParams = new TableRow.LayoutParams();
		textParams.width = dpToPx(this, 285);
		textParams.height = dpToPx(this, 45);
		textParams.leftMargin = dpToPx(this, 10);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		TableRow.LayoutParams layoutparams = new TableRow.LayoutParams();
		layoutparams.width = dpToPx(this, 60);
		layoutparams.height = dpToPx(this, 30);
		layoutparams.leftMargin = dpToPx(this, 1);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		if (i == 0)
		{
			View view = new View(this);
			view.setLayoutParams(lineParams);
			view.setBackgroundColor(getResources().getColor(R.color.split_line));
			trackTable.addView(view, lineParams);
		}
		TableRow tablerow = new TableRow(this);
		TextView textview = new TextView(this);
		ImageView imageview = new ImageView(this);
		tablerow.setLayoutParams(rowParams);
		String s = (new StringBuilder(String.valueOf(Myapp.padToThreeDigits(i + 1)))).append(" ").append(musicitem.name).append("-").append(musicitem.author).toString();
		if (s.length() > 22)
		{
			s = s.substring(0, 19);
			s = (new StringBuilder(String.valueOf(s))).append("...").toString();
		}
		textview.setText(s);
		textview.setLayoutParams(textParams);
		textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textview.setTextAppearance(this, R.style.list_bt_name_list);
		imageview.setImageResource(R.drawable.music_delete0);
		imageview.setLayoutParams(layoutparams);
		textview.setTag(Integer.valueOf(i));
		imageview.setTag(Integer.valueOf(j));
		tablerow.addView(textview);
		tablerow.addView(imageview);
		textview.setOnClickListener(itemClickListener);
		imageview.setOnClickListener(deleteClickListener);
		trackTable.addView(tablerow, new TableRow.LayoutParams());
		View line = new View(this);
		line.setLayoutParams(lineParams);
		line.setBackgroundColor(getResources().getColor(R.color.split_line));
		trackTable.addView(line, lineParams);
		trackTable.postInvalidate();
		scrollView.postInvalidate();
	}

	/**
	 * Stores the text and then sends message 3, so the handler is told only after the new text is
	 * in place.
	 */
	final void setPendingMessage(String s)
	{
		pendingMessage = s;
		Message msgObj = new Message();
		msgObj.what = 3;
		handler.sendMessage(msgObj);
	}

	/**
	 * ObjectAnimator.pause only exists from API level 19. On older systems the call throws
	 * NoSuchMethodError, and the animator is cancelled instead, which loses its angle.
	 */
	final void pauseCdRotation()
	{
		try
		{
			cdRot.pause();
			return;
		}
		catch (NoSuchMethodError nosuchmethoderror)
		{
			cdRot.cancel();
		}
	}

	/**
	 * Returns false on systems without isPaused, so callers there always go on to call start.
	 */
	final boolean isCdRotationPaused()
	{
		boolean flag = false;
		try
		{
			flag = cdRot.isPaused();
		}
		catch (NoSuchMethodError nosuchmethoderror) { }
		return flag;
	}

	/**
	 * Clears the title, times and seek bar, and stops the shared player only if it is playing.
	 * Setting the seek bar maximum to 0 leaves it with no range to drag over.
	 */
	final void stopPlayback()
	{
		titleTextView.setText(R.string.str_main_title_localmusic);
		timeSeekBar.setMax(0);
		totalTimeText.setText("00:00");
		currentTimeText.setText("00:00");
		timeSeekBar.setProgress(0);
		if (BTUartService.getInstance().mediaPlayer != null && BTUartService.getInstance().mediaPlayer.isPlaying())
		{
			BTUartService.getInstance().mediaPlayer.stop();
		}
		isPlayingFlag = false;
		playButton.setImageResource(R.drawable.but_play);
		cdAnim.stop();
		pauseCdRotation();
	}

	/**
	 * Shows the current track's title, times and play image, for local or SD tracks depending on
	 * playListType. An index of 5000 or more, or a slot with no track or an ID of 0, just stops
	 * playback.
	 */
	final void updateTrackInfo()
	{
		if (currentTrackIndex >= 5000)
		{
			stopPlayback();
			return;
		}
		TrackItem pmusicitem;
		if (BTUartService.getInstance().playListType == 0)
		{
			pmusicitem = localTracks[currentTrackIndex];
		} else
		{
			pmusicitem = sdTracks[currentTrackIndex];
		}
		if (pmusicitem != null && pmusicitem.id != 0)
		{
			currentTrackId = pmusicitem.id;
			String title = (new StringBuilder(String.valueOf(pmusicitem.name))).append("-").append(pmusicitem.author).toString();
			// The title "name-author" is cut to its first 14 characters.
			title = title.length() <= 14 ? title : title.substring(0, 14);
			titleTextView.setText(title);
			if (BTUartService.getInstance().playListType == 0)
			{
				// The local duration is set only while the player is playing. When it is not, the
				// seek bar keeps its old range.
				if (BTUartService.getInstance().mediaPlayer.isPlaying())
				{
					timeSeekBar.setMax(BTUartService.getInstance().mediaPlayer.getDuration());
					totalTimeText.setText(formatDuration(BTUartService.getInstance().mediaPlayer.getDuration()));
					timeSeekBar.setEnabled(true);
				}
			} else
			{
				// The SD seek bar counts whole seconds. For example, a duration of 185000 ms gives
				// a maximum of 185 and the text "03:05", and a position of 62000 ms gives progress
				// 62.
				timeSeekBar.setMax((int)(sdDuration / 1000L));
				totalTimeText.setText(formatDuration(sdDuration));
				currentTimeText.setText(formatDuration(sdPosition));
				timeSeekBar.setEnabled(true);
				timeSeekBar.setProgress((int)(sdPosition / 1000L));
			}
			if (isPlayingFlag)
			{
				playButton.setImageResource(R.drawable.but_pause);
				cdAnim.start();
				if (!cdRot.isStarted() || isCdRotationPaused())
				{
					cdRot.start();
				}
			} else
			{
				playButton.setImageResource(R.drawable.but_play);
				cdAnim.stop();
				pauseCdRotation();
			}
		} else
		{
			stopPlayback();
		}
	}

	/**
	 * Plays localTracks[currentTrackIndex] on the shared player and updates the page to match. An
	 * index outside the local count does nothing beyond the pause broadcasts.
	 */
	public final void playLocalTrack()
	{
		playSwitching = true;
		playConfirmed = false;
		(new Timer()).schedule(new ResumePlayTask(this), 1500L);
		BTUartService.getInstance().commandSeq = 0;
		try
		{
			// Sends pause commands on the standard music-service actions, both from this activity
			// and from appContext, so another music player stops before this one starts.
			Intent localIntent = new Intent();
			localIntent.setAction("com.android.music.musicservicecommand.pause");
			localIntent.putExtra("command", "pause");
			sendBroadcast(localIntent);
			localIntent = new Intent("com.android.music.musicservicecommand");
			localIntent.putExtra("command", "pause");
			appContext.sendBroadcast(localIntent);
			// If the speaker is connected but audio is not going over A2DP, the A2DP connection is
			// asked for first.
			if (BTUartService.getInstance().isConnected(false) && !audioManager.isBluetoothA2dpOn())
			{
				BTUartService.getInstance().connectA2dp();
			}
			if (currentTrackIndex < localTrackCount)
			{
				BTUartService.logDebug((new StringBuilder("file_path:")).append(localTracks[currentTrackIndex].path).toString());
				if ((new File(localTracks[currentTrackIndex].path)).exists())
				{
					currentTrackId = localTracks[currentTrackIndex].id;
					if (BTUartService.getInstance().mediaPlayer.isPlaying())
					{
						BTUartService.getInstance().mediaPlayer.stop();
					}
					// The calls go reset, then setDataSource, then prepare, then start.
					// MediaPlayer accepts a new data source only after a reset, and prepare here
					// blocks until the file is ready.
					BTUartService.getInstance().mediaPlayer.reset();
					BTUartService.getInstance().mediaPlayer.setDataSource(localTracks[currentTrackIndex].path);
					BTUartService.getInstance().mediaPlayer.prepare();
					BTUartService.getInstance().mediaPlayer.start();
					isPlayingFlag = true;
					cdAnim.start();
					if (!cdRot.isStarted() || isCdRotationPaused())
					{
						cdRot.start();
					}
					playButton.setImageResource(R.drawable.but_pause);
				} else
				{
					// A path that no longer exists clears currentTrackId and raises the lost-file
					// alert rather than trying to play.
					isPlayingFlag = false;
					cdAnim.stop();
					pauseCdRotation();
					playButton.setImageResource(R.drawable.but_play);
					currentTrackId = 0;
					BTUartService.getInstance().showAlert(appContext.getString(R.string.str_media_lamp_lose_file), "");
				}
				// Messages 5 and 6 are sent whether or not the file was found.
				Message msgObj = new Message();
				msgObj.what = 5;
				handler.sendMessage(msgObj);
				msgObj = new Message();
				msgObj.what = 6;
				handler.sendMessage(msgObj);
				return;
			}
		}
		catch (IllegalStateException illegalstateexception)
		{
			illegalstateexception.printStackTrace();
			// As a player error: the page shows the player stopped.
			localPlaying = false;
			stopPlayback();
			return;
		}
		catch (IOException ioexception)
		{
			// An IOException from setDataSource or prepare is handled in the same way as the
			// IllegalStateException above.
			ioexception.printStackTrace();
			localPlaying = false;
			stopPlayback();
		}
	}

	/**
	 * Plays the list's track at index: the local file, or asks the speaker to play that card file
	 * (group 3 command 0x0D with its file index; 0x83/0x0D answers a failure).
	 */
	final void playTrack(int index)
	{
		currentTrackIndex = index;
		BTUartService service = BTUartService.getInstance();
		if (service.playListType == 0)
		{
			playLocalTrack();
		} else
		{
			int fileIndex = sdTracks[index].fileIndex;
			service.cmdSdPlayFile[5] = (byte)(fileIndex >> 8);
			service.cmdSdPlayFile[6] = (byte)fileIndex;
			service.sendFrame(service.cmdSdPlayFile, 1);
		}
	}

	/**
	 * Plays the track step places on in the page's list (1 next, -1 previous), wrapping at its
	 * ends; play order 2 (shuffle) picks one at random.
	 */
	final void stepTrack(int step)
	{
		// Counts come from whichever list playListType selects, and an empty list does nothing.
		// For example, with a count of 10, a current position of 9 and step 1, the next index is
		// 10, which wraps to 0. From 0 with step -1, the index is -1, which wraps to 9.
		int count = BTUartService.getInstance().playListType == 0 ? localTrackCount : sdTrackCount;
		if (count <= 0)
		{
			return;
		}
		// A random pick is always in the range 0 to count-1, so the wrap check never changes it.
		// Orders 0 and 1 both step in order here.
		int index = playOrder == 2 ? (int)(Math.random() * count) : currentTrackIndex + step;
		if (index < 0 || index >= count)
		{
			index = step > 0 ? 0 : count - 1;
		}
		playTrack(index);
	}

	/**
	 * Sends the lamp mode and pai index. In lamp mode 4 (music) with the lamp off, a second frame
	 * follows 500 ms later.
	 */
	final void sendSoundMode()
	{
		// Nothing is sent unless the speaker reports a connection. Bytes 2 to 4 hold the fixed
		// header 2, 13, 5, and byte 7 is left at 0.
		if (BTUartService.getInstance().isConnected(false))
		{
			byte modeFrame[] = new byte[8];
			modeFrame[0] = BTUartService.syncByte1;
			modeFrame[1] = BTUartService.syncByte2;
			modeFrame[2] = 2;
			modeFrame[3] = 13;
			modeFrame[4] = 5;
			modeFrame[5] = (byte)lampModeIndex;
			modeFrame[6] = (byte)paiIndex;
			BTUartService.getInstance().sendFrame(modeFrame, 1);
			if (!lampPowerOn && lampModeIndex == 4)
			{
				byte colorFrame[] = new byte[13];
				colorFrame[0] = BTUartService.syncByte1;
				colorFrame[1] = BTUartService.syncByte2;
				colorFrame[2] = 8;
				colorFrame[3] = 10;
				colorFrame[4] = 2;
				colorFrame[5] = 100;
				colorFrame[6] = 0;
				colorFrame[7] = 0;
				colorFrame[8] = 0;
				// As a byte, -1 is 0xFF. Bytes 9 to 11 are set to it, and byte 12 is left at 0.
				colorFrame[9] = -1;
				colorFrame[10] = -1;
				colorFrame[11] = -1;
				BTUartService.getInstance().sendDelayed(colorFrame, 500);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.music_play);
		appContext = this;
		Myapp.getInstance().registerActivity(this, Boolean.valueOf(false));
		prefsStore = new PrefsStore(this);
		isChinese = Locale.getDefault().getLanguage().equals("zh");
		titleTextView = (TextView)findViewById(R.id.Edit_title);
		musicModeButton = (Button)findViewById(R.id.but_music_mode);
		((ImageView)findViewById(R.id.imageView_title_home)).setOnClickListener(new HomeClickListener(this));
		musicModeButton.setOnClickListener(new ModeClickListener(this));
		dbHelper = new DbHelper(getBaseContext());
		// If creating the database fails, the error is only printed, and the writable database is
		// opened anyway.
		try
		{
			dbHelper.createDatabase();
		}
		catch (IOException ioexception)
		{
			ioexception.printStackTrace();
		}
		database = dbHelper.getWritableDatabase();
		IntentFilter filter = new IntentFilter();
		// The status receiver only listens for the ACTION_BT_status action, and onDestroy
		// unregisters it.
		filter.addAction("com.dalnerex.ZKModel.ACTION_BT_status");
		registerReceiver(statusReceiver, filter);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The error listener is set on the player owned by the service, which stays the same
		// object across pages.
		BTUartService.getInstance().mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
		progressTimer = new Timer();
		progressTask = new ProgressTask(this);
		// The progress task runs at once and then every 100 ms. The status task starts after 1
		// second and then runs every 700 ms. onDestroy cancels both.
		progressTimer.schedule(progressTask, 0L, 100L);
		statusTimer = new Timer();
		statusTask = new StatusTask(this);
		statusTimer.schedule(statusTask, 1000L, 700L);
		((ImageView)findViewById(R.id.imageView_title_back)).setOnClickListener(new BackClickListener(this));
		totalTimeText = (TextView)findViewById(R.id.music_textview_max_time);
		currentTimeText = (TextView)findViewById(R.id.music_textview_cur_time);
		rootLayout = (RelativeLayout)findViewById(R.id.RootView);
		playerLayout = (RelativeLayout)findViewById(R.id.layout_music_player);
		listLayout = (RelativeLayout)findViewById(R.id.layout_music_list);
		trackTable = (TableLayout)findViewById(R.id.table_fm_list);
		scrollView = (ScrollView)findViewById(R.id.scrollview_bt_list);
		orderButton = (ImageView)findViewById(R.id.img_play_order);
		prevButton = (ImageView)findViewById(R.id.img_play_pre);
		playButton = (ImageView)findViewById(R.id.img_play_start);
		nextButton = (ImageView)findViewById(R.id.img_play_next);
		listButton = (ImageView)findViewById(R.id.img_play_list);
		findButton = (ImageView)findViewById(R.id.img_but_find);
		logoImg = (ImageView)findViewById(R.id.img_music_logo);
		logoImg.setBackgroundResource(R.anim.anim);
		cdAnim = (AnimationDrawable)logoImg.getBackground();
		cdImg = (ImageView)findViewById(R.id.img_music_cd);
		cdImg.setImageResource(R.drawable.player_cd_img);
		cdRot = ObjectAnimator.ofFloat(cdImg, "rotation", new float[] {
			0.0F, 360F
		});
		cdRot.setDuration(5000L);
		cdRot.setInterpolator(new LinearInterpolator());
		cdRot.setRepeatCount(ValueAnimator.INFINITE);
		cdRot.setRepeatMode(ValueAnimator.RESTART);
		rootLayout.setOnClickListener(new RootClickListener(this));
		prevButton.setOnClickListener(new PrevClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		playButton.setOnClickListener(new PlayClickListener(this));
		orderButton.setOnClickListener(new OrderClickListener(this));
		listButton.setOnClickListener(new ListClickListener(this));
		findButton.setOnClickListener(new FindClickListener(this));
		volumeSeekBar = (SeekBar)findViewById(R.id.seekbar_vol_settting);
		timeSeekBar = (SeekBar)findViewById(R.id.seekbar_time_settting);
		// The volume bar is given a range of 0 to 32, and its starting value is the speaker volume
		// held by the service.
		volumeSeekBar.setMax(32);
		volumeSeekBar.setProgress(BTUartService.getInstance().speakerVolume);
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
		timeSeekBar.setMax(10);
		timeSeekBar.setProgress(0);
		timeSeekBar.setOnSeekBarChangeListener(new TimeSeekListener(this));
		String savedList = prefsStore.getString("play_list");
		BTUartService.logDebug((new StringBuilder("temp_save:")).append(savedList).toString());
		// The order of these assignments matters, because each later rule overrides the saved list
		// type. The saved value comes first, then speakerMode 1 forces the SD list, and finally
		// without a link to the speaker (state 3) the local list is forced.
		if (savedList.equals("1"))
		{
			BTUartService.getInstance().playListType = 1;
		} else
		{
			BTUartService.getInstance().playListType = 0;
		}
		if (BTUartService.getInstance().speakerMode == 1)
		{
			BTUartService.getInstance().playListType = 1;
		}
		if (BTUartService.getInstance().state == 3)
		{
			speakerLinked = true;
		} else
		{
			speakerLinked = false;
		}
		if (!speakerLinked)
		{
			BTUartService.getInstance().playListType = 0;
		}
		// A missing saved track gives 5000, which updateTrackInfo treats as no track. onResume,
		// which runs after this, reads the same key again with a default of 0.
		currentTrackIndex = prefsStore.getInt("save_music_ch", 5000);
		BTUartService.getInstance().connectA2dp();
		if (BTUartService.getInstance().playListType == 0)
		{
			// The speaker mode is switched to match the list. For the SD list, the list query is
			// sent 1200 ms later.
			BTUartService.getInstance().switchMode(3, 1);
		} else
		{
			BTUartService.getInstance().switchMode(1, 1);
			BTUartService.getInstance().sendDelayed(BTUartService.getInstance().cmdSdListQuery, 1200);
		}
		// The list must be loaded before refreshPlayState, because that call ends by posting
		// message 6.
		loadPlaylist(BTUartService.getInstance().playListType);
		refreshPlayState();
		// Listens for call state changes; onDestroy removes this listener again with LISTEN_NONE.
		callStateListener = new CallStateListener(this);
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * Saves the list type and track, then stops the timers and unregisters the receiver and the
	 * call listener registered in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		BTUartService.getInstance().musicPageActive = false;
		BTUartService.getInstance().currentIndex = currentTrackIndex;
		BTUartService.getInstance().playOrder = playOrder;
		// Clearing isActive means play-state frames (129/2 and 129/3) that arrive later may stop
		// local playback, as parseFrame handles for an inactive page.
		isActive = false;
		progressTask.cancel();
		statusTask.cancel();
		progressTimer.cancel();
		statusTimer.cancel();
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		Myapp.getInstance().unregisterActivity(this);
		BTUartService.logDebug("music_play:onDestroy");
		prefsStore.putString("play_list", String.valueOf(BTUartService.getInstance().playListType));
		prefsStore.putInt("save_music_ch", currentTrackIndex);
		unregisterReceiver(statusReceiver);
		isPlayingFlag = false;
		// Clears the service's scan flag so it no longer shows an SD scan as running once this
		// page is gone.
		BTUartService.getInstance().sdScanActive = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent)
	{
		// Back first closes the list view if it is open, and only finishes the activity when the
		// player view is showing.
		if (i == KeyEvent.KEYCODE_BACK)
		{
			BTUartService.logDebug((new StringBuilder("is_show_music_play_layout:")).append(String.valueOf(listShown)).toString());
			if (listShown)
			{
				listShown = false;
				playerLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
			} else
			{
				finish();
			}
			return true;
		}
		if (i == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// The volume keys change the phone's music stream by one step, kept between 0 and
			// maxVolume, and show the system volume panel. They return true so the default
			// handling does not step again.
			i = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (i < maxVolume)
			{
				i++;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		if (i == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			i = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (i > 0)
			{
				i--;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, AudioManager.FLAG_SHOW_UI);
			return true;
		} else
		{
			// Any other key returns false, so the system handles it.
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isActive = true;
		BTUartService.getInstance().musicPageActive = true;
		BTUartService.getInstance().activeContext = appContext;
		// The saved track is read again here with a default of 0, so a page with no saved track
		// starts at position 0.
		currentTrackIndex = prefsStore.getInt("save_music_ch", 0);
		lampPowerOn = BTUartService.getInstance().lampPowerOn;
		paiIndex = BTUartService.getInstance().paiIndex;
		lampModeIndex = BTUartService.getInstance().lampModeIndex;
		playOrder = prefsStore.getInt("play_order_type", 0);
		// Order 0 and order 1 each have their own image, and every other value shows the shuffle
		// image.
		if (playOrder == 0)
		{
			orderButton.setImageResource(R.drawable.play_order0);
		} else
		if (playOrder == 1)
		{
			orderButton.setImageResource(R.drawable.play_order1);
		} else
		{
			orderButton.setImageResource(R.drawable.play_order2);
		}
		// resumeLocalProgress is set by onStop when local playback was running. The seek bar is
		// given the player's duration, and message 7 is sent so progress carries on.
		if (BTUartService.getInstance().playListType == 0 && BTUartService.getInstance().resumeLocalProgress)
		{
			localPlaying = true;
			timeSeekBar.setMax(BTUartService.getInstance().mediaPlayer.getDuration());
			totalTimeText.setText(formatDuration(BTUartService.getInstance().mediaPlayer.getDuration()));
			Message msgObj = new Message();
			msgObj.what = 7;
			handler.sendMessage(msgObj);
		}
		refreshPlayState();
		// commandSeq is reset after the refresh, just as playLocalTrack resets it before a local
		// play.
		BTUartService.getInstance().commandSeq = 0;
	}

	@Override
	protected void onStop()
	{
		// Saves the same two prefs that onDestroy saves, so they survive even when the activity is
		// stopped and never destroyed.
		prefsStore.putString("play_list", String.valueOf(BTUartService.getInstance().playListType));
		prefsStore.putInt("save_music_ch", currentTrackIndex);
		isActive = false;
		updatesHeld = false;
		// Sets scanStopped, which is cleared only when a new scan starts in parseFrame.
		scanStopped = true;
		// Records whether local playback was running, so onResume can take up its progress again.
		if (localPlaying && BTUartService.getInstance().playListType == 0)
		{
			BTUartService.getInstance().resumeLocalProgress = true;
		} else
		{
			BTUartService.getInstance().resumeLocalProgress = false;
		}
		BTUartService.getInstance().sdScanActive = false;
		super.onStop();
	}

}
