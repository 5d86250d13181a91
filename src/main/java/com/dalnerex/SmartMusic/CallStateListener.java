package com.dalnerex.SmartMusic;

import android.telephony.PhoneStateListener;

// PLACEHOLDER: compiles only; the real class replaces it.
final class CallStateListener extends PhoneStateListener {
	final Music_play player;

	CallStateListener(Music_play player, byte unused) {
		this.player = player;
	}
}
