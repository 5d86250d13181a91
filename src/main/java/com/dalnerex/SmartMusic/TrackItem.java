package com.dalnerex.SmartMusic;

/**
 * One row of Music_play's local or card list, as read from music_list or a card file frame.
 */
final class TrackItem
{
	final Music_play player;
	int id;
	int fileIndex;
	int playTime;
	boolean status;
	boolean selected;
	String path;
	String name;
	String author;
	long position;

	TrackItem(Music_play player)
	{
		this.player = player;
	}
}
