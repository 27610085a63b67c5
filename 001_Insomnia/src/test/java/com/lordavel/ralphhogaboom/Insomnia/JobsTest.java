package com.lordavel.ralphhogaboom.Insomnia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;

import stubs.server.PluginFixture;

/**
 * The jobs of shared/JOBS.md, each driven through the stand-in server as its console does.
 */
class JobsTest extends PluginFixture {

	/** Nights without sleep: each from sunset through sunrise, ending by day with effects worn off. */
	void nights(int count) {
		for (int i = 0; i < count; i++) {
			run("time 12000", "tick 13000");
		}
	}

	/** The player's effects as type name to amplifier. */
	Map<String, Integer> effects(String name) {
		Map<String, Integer> effects = new TreeMap<>();
		for (PotionEffect effect : server.player(name).getActivePotionEffects()) {
			effects.put(effect.getType().name(), effect.getAmplifier());
		}
		return effects;
	}

	@Test
	void start_writesConfigAndCreatesPlayersTable() throws Exception {
		start();
		assertTrue(new File(root, "plugins/Insomnia/config.yml").isFile());
		try (Connection db = db(); ResultSet tables = db.getMetaData().getTables(null, null, "players", null)) {
			assertTrue(tables.next());
		}
	}

	@Test
	void nightEffects_growWithDaysAwake_fromTwelveLoopsAfterSunset() throws Exception {
		start();
		run("join Steve");
		nights(3);
		run("join Alex");
		nights(4);
		// Steve 7 days awake, Alex 4, mustSleepAfter 3.
		run("time 12000", "tick 1100");
		assertEquals(Map.of(), effects("Steve"));
		run("tick 100");
		assertEquals(Map.of("BLINDNESS", 1, "CONFUSION", 1, "SLOW", 1, "WEAKNESS", 1), effects("Steve"));
		assertEquals(Map.of("SLOW", 1, "WEAKNESS", 0), effects("Alex"));
	}
}
