/*
 * Drives the plugin end to end: each test calls start(), sometimes after config() writes a
 * config.yml, then feeds console-style commands to run() and checks the result through stored()
 * database columns, chat() lines, the log in out, and effects(). The helpers nights and sleptNight
 * build whole day cycles from time and tick commands. Both helpers advance the clock by the same
 * 13000 ticks, so the days stay aligned whether a player slept or not.
 */
package com.lordavel.ralphhogaboom.Insomnia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.yaml.snakeyaml.Yaml;

import stubs.server.PluginFixture;

/**
 * The jobs of shared/JOBS.md (001), each driven through the stand-in server as its console does.
 * The bundled config has mustSleepAfter 3 and worlds [world].
 */
class JobsTest extends PluginFixture {
	/**
	 * Both messages are matched with contains in count, so chat lines that carry extra text around
	 * them still count.
	 */
	static final String REFRESHED = "You awake feeling fully refreshed!";
	static final String WARNING = "You are becoming increasingly underslept.";

	/** Nights without sleep: each from sunset through sunrise, ending by day with effects worn off. */
	void nights(int count) {
		// Each pass sets the clock to 12000 and advances 13000 ticks, to 25000. That crosses one
		// sunset and one sunrise and ends 1000 ticks into the next day.
		for (int i = 0; i < count; i++) {
			run("time 12000", "tick 13000");
		}
	}

	/** A night slept: to bed after sunset, up just before sunrise. */
	void sleptNight(String player) {
		// The player goes to bed at 12600 and gets up at 23400, before sunrise, then the clock
		// runs on to 25000. That is the same total of 13000 ticks as one pass of nights.
		run("time 12000", "tick 600", "bed " + player, "tick 10800", "wake " + player, "tick 1600");
	}

	/** The player's effects as type name to amplifier. */
	Map<String, Integer> effects(String name) {
		// A TreeMap keyed by type name gives one entry per effect type. Comparing it against
		// Map.of checks content only, not order.
		Map<String, Integer> effects = new TreeMap<>();
		for (PotionEffect effect : server.player(name).getActivePotionEffects()) {
			effects.put(effect.getType().name(), effect.getAmplifier());
		}
		return effects;
	}

	long count(List<String> lines, String part) {
		return lines.stream().filter(line -> line.contains(part)).count();
	}

	@Test
	void start_writesConfigAndCreatesPlayersTable() throws Exception {
		start();
		assertTrue(new File(root, "plugins/Insomnia/config.yml").isFile());
		// getTables with the exact name "players" as the pattern yields a row only if that table
		// exists.
		try (Connection db = db(); ResultSet tables = db.getMetaData().getTables(null, null, "players", null)) {
			assertTrue(tables.next());
		}
	}

	@Test
	void start_upgradesOldConfigTo03() throws Exception {
		// An old config with the single world key and no version, which start is expected to
		// rewrite in the 0.3 layout.
		config("debug: false\nlanguage: en-us\nworld: world\nmustSleepAfter: 3\n");
		start();
		Map<String, Object> saved = new Yaml().load(new FileReader(new File(root, "plugins/Insomnia/config.yml")));
		// SnakeYAML reads 0.3 as a Double, so it is compared against a double literal.
		assertEquals(0.3, saved.get("version"));
		assertEquals(List.of("world"), saved.get("worlds"));
		assertEquals(true, saved.get("showMessages"));
		assertFalse(saved.containsKey("world"));
	}

	@Test
	void start_keepsOnlyLoadedNormalWorlds_andLogsConfigInDebug() throws Exception {
		config("version: 0.3\ndebug: true\nlanguage: en-us\nmustSleepAfter: 3\nshowMessages: true\n"
				+ "worlds: [world, world_nether, nowhere]\n");
		start();
		String log = out.toString();
		assertTrue(log.contains("WARNING: World world_nether was specified in the config but is an invalid type."));
		assertTrue(log.contains("WARNING: World nowhere was specified in the config but doesn't exist."));
		assertTrue(log.contains("INFO: worlds: [world]"));
		// A bed in the nether must not be recorded, so Steve's row keeps enteredBed 0.
		run("join Steve", "tp Steve world_nether", "bed Steve");
		assertEquals(List.of(0L), stored("Steve", "enteredBed"));
	}

	@Test
	void login_insertsOnceThenStoresEachLogin_onlyWithPermission() throws Exception {
		start();
		run("join Steve");
		long first = stored("Steve", "lastLogin").get(0);
		assertTrue(first > 0);
		// The 20 ticks between quit and join let the second login time differ. Because it may
		// still be the same, the check is >=.
		run("quit Steve", "tick 20", "join Steve");
		// Still one row: the second login updates the row rather than inserting another.
		assertEquals(1, stored("Steve", "lastLogin").size());
		assertTrue(stored("Steve", "lastLogin").get(0) >= first);
		run("perm Alex insomnia.play false", "join Alex");
		// With insomnia.play off, Alex gets no row at all, so the column query returns an empty
		// list.
		assertEquals(List.of(), stored("Alex", "lastLogin"));
	}

	@Test
	void quit_stopsChecksUntilNextLogin() throws Exception {
		start();
		run("join Steve", "quit Steve");
		nights(1);
		assertEquals(List.of(0L), stored("Steve", "daysAwake"));
		run("join Steve");
		nights(1);
		assertEquals(List.of(1L), stored("Steve", "daysAwake"));
	}

	@Test
	void bedEnter_storesTimeAndClearsEffects_onlyInConfiguredWorldWithPermission() throws Exception {
		start();
		run("join Steve");
		// Four sleepless nights leave Steve at 4 days, above mustSleepAfter 3. By tick 13200 of
		// the next night he therefore carries effects.
		nights(4);
		run("time 12000", "tick 1200");
		assertFalse(effects("Steve").isEmpty());
		run("bed Steve");
		assertTrue(stored("Steve", "enteredBed").get(0) > 0);
		assertEquals(Map.of(), effects("Steve"));
		run("perm Alex insomnia.play false", "join Alex", "bed Alex", "join Notch", "tp Notch world_the_end",
				"bed Notch");
		// Notch's bed in the end is not recorded, so enteredBed stays 0.
		assertEquals(List.of(0L), stored("Notch", "enteredBed"));
	}

	@Test
	void bedLeave_storesTime() throws Exception {
		start();
		run("join Steve", "bed Steve", "wake Steve");
		assertTrue(stored("Steve", "leftBed").get(0) > 0);
	}

	@Test
	void sunrise_refreshesSleepers_countsTheOthers_skipsCreative() throws Exception {
		start();
		// Notch in creative is expected to be skipped by the daily count.
		run("join Steve", "join Alex", "join Notch", "gamemode Notch creative");
		nights(1);
		assertEquals(List.of(1L), stored("Steve", "daysAwake"));
		sleptNight("Steve");
		assertEquals(List.of(0L), stored("Steve", "daysAwake"));
		assertEquals(1, count(chat("Steve"), REFRESHED));
		// Alex stayed up through both nights, so he counts 2, while Steve's sleep reset him to 0.
		assertEquals(List.of(2L), stored("Alex", "daysAwake"));
		assertEquals(List.of(0L), stored("Notch", "daysAwake"));
	}

	@Test
	void sunset_warnsPlayersAwakeMoreThanMustSleepAfter() throws Exception {
		start();
		run("join Steve");
		// At the sunsets inside these four nights Steve had 0, 1, 2 and 3 days awake, none above
		// 3. Only the fifth sunset, at 4 days, warns.
		nights(4);
		assertEquals(0, count(chat("Steve"), WARNING));
		run("time 12000", "tick 600");
		assertEquals(1, count(chat("Steve"), WARNING));
	}

	@Test
	void nightEffects_growWithDaysAwake_fromTwelveLoopsAfterSunset() throws Exception {
		start();
		run("join Steve", "join Notch");
		nights(3);
		run("join Alex");
		nights(4);
		// Steve and Notch 7 days awake, Alex 4, mustSleepAfter 3.
		run("tp Notch world_nether", "time 12000", "tick 1100");
		assertEquals(Map.of(), effects("Steve"));
		// By 13200 the effects are on. Seven days gives all four effects at amplifier 1, while
		// Alex's four days gives only SLOW 1 and WEAKNESS 0.
		run("tick 100");
		assertEquals(Map.of("BLINDNESS", 1, "CONFUSION", 1, "SLOW", 1, "WEAKNESS", 1), effects("Steve"));
		assertEquals(Map.of("SLOW", 1, "WEAKNESS", 0), effects("Alex"));
		assertEquals(Map.of(), effects("Notch"));
		run("bed Steve", "tick 100");
		assertEquals(Map.of(), effects("Steve"));
		// Effects stop growing after day 6, but the count does not stop.
		run("tp Notch world", "tick 100");
		assertEquals(Map.of("BLINDNESS", 1, "CONFUSION", 1, "SLOW", 1, "WEAKNESS", 1), effects("Notch"));
		// From 13300 another 11000 ticks reaches 24300, past sunrise, so Notch's count goes from 7
		// to 8.
		run("tick 11000");
		assertEquals(List.of(8L), stored("Notch", "daysAwake"));
	}

	@Test
	void nightEffects_startAtLevelOne_whenMustSleepAfterIsHigh() throws Exception {
		// The threshold is raised to 5. Six nights then puts Steve one day over it, where he gets
		// all four effects at amplifier 0.
		config("version: 0.3\ndebug: false\nlanguage: en-us\nmustSleepAfter: 5\nworlds: [world]\n"
				+ "showMessages: true\n");
		start();
		run("join Steve");
		nights(6);
		run("time 12000", "tick 1200");
		assertEquals(Map.of("BLINDNESS", 0, "CONFUSION", 0, "SLOW", 0, "WEAKNESS", 0), effects("Steve"));
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { "FR|true|Vous vous réveillez le sentiment entièrement rafraîchi!",
			"klingon|true|$#@^! Il8n error.", "en-us|false|" })
	void messages_inConfiguredLanguage_orNoneWhenOff(String language, boolean show, String expected)
			throws Exception {
		config("version: 0.3\ndebug: false\nlanguage: " + language + "\nmustSleepAfter: 3\nworlds: [world]\n"
				+ "showMessages: " + show + "\n");
		start();
		run("join Steve");
		sleptNight("Steve");
		// An empty last CSV column arrives as null, so the showMessages false case expects no chat
		// lines at all.
		assertEquals(expected == null ? List.of() : List.of(expected), chat("Steve"));
	}

	@Test
	void stop_closesDatabase_andStartLoadsPlayersAgain() throws Exception {
		start();
		run("join Steve");
		nights(2);
		server.stop();
		start();
		run("join Steve");
		nights(1);
		// Two nights before the restart plus one after gives 3. This shows the count is read back
		// from the database when the plugin starts again.
		assertEquals(List.of(3L), stored("Steve", "daysAwake"));
	}
}
