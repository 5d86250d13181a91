package com.dalnerex.SmartMusic;

// PLACEHOLDER: compiles only; the real class replaces it.
final class TrackItem {
	final Music_play player;

	TrackItem(Music_play player) {
		this.player = player;
	}

	int id;
	int fileIndex;
	int playTime;
	boolean status;
	boolean selected;
	String path;
	String name;
	String author;
	long position;
}
