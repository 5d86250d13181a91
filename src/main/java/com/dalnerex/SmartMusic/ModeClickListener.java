package com.dalnerex.SmartMusic;

import android.view.View;

/**
 * The music mode button: switches the lamp's music mode (lamp mode 4) on or off, shows it on
 * the button and sends it to the speaker.
 */
final class ModeClickListener implements View.OnClickListener
{
	final Music_play player;

	ModeClickListener(Music_play player)
	{
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		if (player.lampModeIndex == 4)
		{
			player.lampModeIndex = 0;
			player.musicModeButton.setBackgroundResource(R.drawable.sound_but_music_mode0);
		} else
		{
			player.lampModeIndex = 4;
			player.musicModeButton.setBackgroundResource(R.drawable.sound_but_music_mode);
		}
		player.sendSoundMode();
	}
}
