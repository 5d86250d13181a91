package com.dalnerex.SmartMusic;

import com.dalnerex.ColorSelector.PaletteListener;

// PLACEHOLDER: compiles only; the real class replaces it.
final class ColorChangeListener implements PaletteListener {
	final SoundControl control;

	ColorChangeListener(SoundControl control) {
		this.control = control;
	}

	@Override
	public void onPaletteColorChanged(int color) {
	}
}
