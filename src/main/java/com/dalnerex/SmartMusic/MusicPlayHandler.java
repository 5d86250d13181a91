package com.dalnerex.SmartMusic;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Music_play's view updates on the main thread: 3 notice, 4 card file row, 5 list, 6 track
 * info, 7 local progress, 8 card status or singer (track info, and the list when they changed).
 */
final class MusicPlayHandler extends Handler
{
	final Music_play player;

	MusicPlayHandler(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 3:
				Toast.makeText(player, player.pendingMessage, Toast.LENGTH_SHORT).show();
				break;

			case 4:
				player.addTrackRow(player.sdTracks[msg.arg1], msg.arg1, msg.arg2);
				break;

			case 5:
				player.loadPlaylist(BTUartService.getInstance().playListType);
				break;

			case 6:
				player.updateTrackInfo();
				break;

			case 7:
				int position = BTUartService.getInstance().mediaPlayer.getCurrentPosition();
				player.timeSeekBar.setProgress(position);
				player.currentTimeText.setText(Music_play.formatDuration(position));
				break;

			case 8:
				// The list is redrawn only when the track or its title (singer) changed.
				String title = player.titleTextView.getText().toString();
				int shown = player.currentTrackId;
				player.updateTrackInfo();
				if (shown != player.currentTrackId || !title.equals(player.titleTextView.getText().toString()))
				{
					player.loadPlaylist(BTUartService.getInstance().playListType);
				}
				break;
		}
	}
}
