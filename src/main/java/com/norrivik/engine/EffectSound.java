/*
 * Groups several sound names under one key. addSound loads each name into GameSound's pool, and
 * records it only when a GameSound instance exists. play chooses an index with
 * GameSound.getRandom(0, size) and plays that sound.
 */
package com.norrivik.engine;

import java.util.Vector;

public class EffectSound {

	public String key;
	public Vector<String> vValue;

	public EffectSound( String key ) {
		vValue = new Vector<String>();
		this.key = key;
	}

	public void addSound( String sound ) {
		GameSound game_sound = GameSound.getInstance();
		if (game_sound!=null) {
			game_sound.loadSoundPool( sound );
			vValue.add( sound );
		}
	}

	public void play() {
		GameSound game_sound = GameSound.getInstance();
		if (game_sound!=null && !vValue.isEmpty()) {
			int id = GameSound.getRandom(0, vValue.size());
			game_sound.playEffectSound( vValue.elementAt(id) );
		}
	}
}
