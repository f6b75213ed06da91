package com.branovex;

import android.content.SharedPreferences;

import com.branovex.config.Const;
import com.branovex.sdk.control.EGame;
import com.branovex.utils.common.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.branovex.Community.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EGameTest {

	@Test
	public void initReadsManifestAndStoresChannelUaAndHotGames() throws Exception {
		start("460030912121001");
		assertEquals(1001, EGame.getGameId());
		assertEquals(2001, EGame.getCpId());
		assertEquals("Toy Defense", EGame.getGameName());
		waitFor(() -> PreferenceUtil.getRecommendList(EGame.getContext()).contains("gameList"));
		SharedPreferences game = RuntimeEnvironment.getApplication().getSharedPreferences("game", 0);
		assertEquals("10000001", game.getString("CHANNEL", null));
		assertEquals("10000001", new String(Files.readAllBytes(new File(Const.DIRECTORY, "channel").toPath())));
		assertFalse(PreferenceUtil.getUa(EGame.getContext()).isEmpty());
	}
}
