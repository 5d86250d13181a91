/*
 * Imports audio files into the local list, or starts a card scan. For the local list, onClick
 * seeds fileIndex, findFiles walks external storage depth first, and addFile inserts each new
 * match; loadPlaylist(0) then reloads the list. For the card list, it only sends cmdSdListQuery
 * and returns.
 */
package com.dalnerex.SmartMusic;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The find image. Local list: walks the phone's storage for audioFormats files, stores the ones
 * not yet in music_list (come_from 0) and reloads the list. Card list: asks the speaker for its
 * track count, which starts the card scan.
 */
final class FindClickListener implements View.OnClickListener
{
	final Music_play player;
	/**
	 * Running file_index for one scan, raised before each insert, so new rows number on from the
	 * stored count: with 12 local tracks, the first new file gets 13.
	 */
	int fileIndex;

	FindClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		BTUartService service = BTUartService.getInstance();
		if (service.playListType == 1)
		{
			service.sendFrame(service.cmdSdListQuery, 1);
			return;
		}
		fileIndex = player.localTrackCount;
		findFiles(Environment.getExternalStorageDirectory());
		player.loadPlaylist(0);
	}

	private void findFiles(File dir)
	{
		File[] files = dir.listFiles();
		// listFiles gives null for a directory it cannot read, which is then skipped.
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				findFiles(file);
				continue;
			}
			for (String format : player.audioFormats)
			{
				// The name is lower-cased in Locale.US, so only lower-case audioFormats entries
				// can match; break keeps a file from being added once per matching format.
				if (file.getName().toLowerCase(Locale.US).endsWith(format))
				{
					addFile(file);
					break;
				}
			}
		}
	}

	private void addFile(File file)
	{
		String path = file.getAbsolutePath();
		Cursor cursor = player.database.rawQuery("select ID from music_list where come_from=? and file_path=?", new String[] {
			"0", path
		});
		// A stored row with the same path and come_from 0 means the file is already listed, so a
		// rescan adds nothing twice.
		boolean stored = cursor.moveToNext();
		cursor.close();
		if (stored)
		{
			return;
		}
		String name = file.getName();
		// The name is cut at the last dot, so "song.live.mp3" is stored as "song.live".
		name = name.substring(0, name.lastIndexOf('.'));
		String author = "";
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(path);
			// A missing artist becomes an empty string; any failure leaves author empty, and the
			// row is still inserted.
			author = Music_play.nullToEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
			retriever.release();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		fileIndex++;
		player.database.execSQL("insert into music_list (file_name,file_path,come_from,author,paly_time,status,update_time,file_index) values (?,?,?,?,?,?,?,?)", new Object[] {
			name, path, Integer.valueOf(0), author, Integer.valueOf(0), Integer.valueOf(0), time, Integer.valueOf(fileIndex)
		});
	}
}
