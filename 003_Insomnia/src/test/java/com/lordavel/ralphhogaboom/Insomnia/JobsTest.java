/*
 * Drives the plugin through console-style commands and checks database columns, chat lines and
 * potion effects. Unlike the other suite, it follows a plugin that stamps logins and sunsets in
 * wall-clock milliseconds. For that reason the helpers sleep briefly, so those stamps differ.
 * nights moves the clock from 12000 through 24000 each pass.
 */
package com.lordavel.ralphhogaboom.Insomnia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import stubs.server.PluginFixture;

/**
 * The jobs of shared/JOBS.md (003), each driven through the stand-in server as its console does.
 * The plugin polls the world every 100 ticks; night is 12300 to 23850.
 */
class JobsTest extends PluginFixture {
	static final String REFRESHED = "You awake feeling fully refreshed!";

	/** Nights without sleep, from day through sunset and sunrise to the next morning. */
	void nights(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			// The pause comes before each night, so a preceding login or wake is stamped earlier
			// than the coming sunset.
			afterAMillisecond();
			run("time 12000", "tick 12000");
		}
	}

	/**
	 * The plugin compares login and sunset times in milliseconds, and the stand-in's ticks take
	 * less than one: a login counts as before a sunset only when a millisecond lies between them.
	 */
	void afterAMillisecond() throws InterruptedException {
		// Sleeping 2 ms rather than 1 leaves a margin over the one millisecond that must separate
		// the two stamps.
		Thread.sleep(2);
	}

	List<String> effects(String player) {
		// toString gives type, amplifier and duration in one string, so a single equality checks
		// all three.
		return server.player(player).getActivePotionEffects().stream().map(PotionEffect::toString).toList();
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
	void login_insertsThenUpdatesOneRow_onlyWithPermission() throws Exception {
		start();
		run("join Steve");
		long first = stored("Steve", "lastLogin").get(0);
		// No ticks pass between quit and join, so the second login may share the first one's
		// millisecond; hence the >=.
		run("quit Steve", "join Steve");
		assertEquals(1, stored("Steve", "lastLogin").size());
		assertTrue(stored("Steve", "lastLogin").get(0) >= first && first > 0);
		run("perm Alex insomnia.play false", "join Alex");
		assertEquals(List.of(), stored("Alex", "lastLogin"));
	}

	@Test
	void bedEnter_storesTime() throws Exception {
		start();
		run("join Steve", "bed Steve");
		assertTrue(stored("Steve", "enteredBed").get(0) > 0);
	}

	@Test
	void wake_byDay_refreshesWhenLongEnoughOrAlone_elseNotEnough_atNightNothing() throws Exception {
		start();
		// Before any sunrise or sunset every stay is long enough.
		run("join Steve", "join Alex", "bed Alex", "wake Alex");
		assertEquals(List.of(REFRESHED), chat("Alex"));
		// With Alex gone, Steve is alone online for his next wake, which counts as refreshed
		// whatever its length.
		run("quit Alex");
		nights(3);
		assertEquals(List.of(3L), stored("Steve", "daysAwake"));
		assertEquals(List.of("CONFUSION amplifier 1 for 1200 ticks"), effects("Steve"));
		run("bed Steve", "wake Steve");
		assertEquals(REFRESHED, chat("Steve").get(chat("Steve").size() - 1));
		assertEquals(List.of(0L), stored("Steve", "daysAwake"));
		assertEquals(List.of(), effects("Steve"));

		// With Alex back, Steve's instant stay by day is too short and leaves his count at 1.
		run("join Alex");
		nights(1);
		run("bed Steve", "wake Steve");
		assertEquals("You didn't get enough sleep - try again by going to bed earlier tonight.",
				chat("Steve").get(chat("Steve").size() - 1));
		assertEquals(List.of(1L), stored("Steve", "daysAwake"));
		int before = chat("Steve").size();
		// Setting the clock to 15000 makes this wake fall at night, which changes no count and
		// sends no message.
		run("time 15000", "quit Alex", "bed Steve", "wake Steve");
		assertEquals(before, chat("Steve").size());
		assertEquals(List.of(1L), stored("Steve", "daysAwake"));

		// Half of a night from sunset near tick 23750 to sunrise near 23910 is under 130.
		run("join Alex", "time 23700", "tick 100", "time 23860", "tick 100", "bed Steve");
		// 300 ms in bed is well over the half-night bound stated above, so the wake counts as
		// enough sleep even with Alex online.
		Thread.sleep(300);
		run("wake Steve");
		assertEquals(REFRESHED, chat("Steve").get(chat("Steve").size() - 1));
	}

	@Test
	void sunrise_addsADayToPlayersLoggedInBeforeSunset() throws Exception {
		start();
		run("join Steve");
		afterAMillisecond();
		// Steve's login precedes the sunset polled near 12300. Alex joins at 12400, after it, so
		// only Steve gains a day at the sunrise reached at 24000.
		run("time 12000", "tick 400", "join Alex", "tick 11600");
		assertEquals(List.of(1L), stored("Steve", "daysAwake"));
		assertEquals(List.of(0L), stored("Alex", "daysAwake"));
	}

	@Test
	void sunset_warnsPlayersAwakeOverOneDay() throws Exception {
		start();
		run("join Steve");
		// The sunsets inside these two nights found Steve at 0 and then 1 day. The third, at 2
		// days, is the first over one day and warns.
		nights(2);
		assertEquals(List.of(), chat("Steve"));
		run("time 12000", "tick 400");
		assertEquals(List.of("You are become increasingly underslept. Players must sleep regularly in a bed to "
				+ "avoid the effects of insomnia."), chat("Steve"));
	}

	@Test
	void night_givesNauseaByDaysAwakeOnEveryPoll() throws Exception {
		start();
		run("join Steve");
		nights(1);
		run("time 12000", "tick 400");
		assertEquals(List.of(), effects("Steve"));
		// After a second sunrise Steve has 2 days, and the next sunset poll gives nausea at
		// amplifier 1.
		run("tick 11600", "time 12000", "tick 400");
		assertEquals(List.of("CONFUSION amplifier 1 for 1200 ticks"), effects("Steve"));
		run("tick 1200");
		// 1200 ticks later the effect still shows 1200 ticks, because each poll applies it afresh.
		assertEquals(List.of("CONFUSION amplifier 1 for 1200 ticks"), effects("Steve"));
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { "fr|Vous vous réveillez le sentiment entièrement rafraîchi!",
			"klingon|$#@^! Il8n error." })
	void messages_inConfiguredLanguage(String language, String refreshed) throws Exception {
		// The old single-world config layout. A lower-case fr is expected to select French.
		config("debug: false\nlanguage: " + language + "\nworld: world\nmustSleepAfter: 3\n");
		start();
		run("join Steve", "bed Steve", "wake Steve");
		assertEquals(List.of(refreshed), chat("Steve"));
		nights(2);
		run("time 12000", "tick 400");
		// For both languages the warning comes out as the error line, while the refreshed line
		// follows the language.
		assertEquals(List.of(refreshed, "$#@^! Il8n error."), chat("Steve"));
	}
}
