package com.lordavel.ralphhogaboom.Insomnia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.server.PluginFixture;

/**
 * Job 11 of shared/JOBS.md (002 only), driven through the stand-in server as its console does.
 * Jobs 1 to 10 are 001's: 001's JobsTest runs against 002's plugin too.
 */
class RefreshCommandTest extends PluginFixture {

	/** Steve and Alex join and go a night without sleep. */
	void twoSleeplessPlayers() throws Exception {
		start();
		run("join Steve", "join Alex", "time 12000", "tick 13000");
	}

	/** What the console was told since the given length of the output. */
	List<String> console(int from) {
		return out.toString().substring(from).lines().filter(line -> line.startsWith("[console] "))
				.map(line -> line.substring(10)).toList();
	}

	@Test
	void refreshList_namesEachTrackedPlayerWithDaysAwake() throws Exception {
		twoSleeplessPlayers();
		run("quit Alex");
		int from = out.size();
		run("console /refresh list");
		assertEquals(List.of("Steve: 1 days awake", server.player("Alex").getUniqueId() + ": 1 days awake"),
				console(from));
	}

	@Test
	void refreshPlayer_setsDaysAwakeToZero_inMemoryAndDatabase() throws Exception {
		twoSleeplessPlayers();
		run("join Admin", "perm Admin sleeper.admin true", "Admin /refresh Steve");
		assertEquals(List.of("Steve is refreshed: 0 days awake."), chat("Admin"));
		assertEquals(List.of(0L), stored("Steve", "daysAwake"));
		int from = out.size();
		run("console /refresh list");
		assertEquals(List.of("Steve: 0 days awake", "Alex: 1 days awake", "Admin: 0 days awake"), console(from));
	}

	@Test
	void refresh_withoutPermission_getsOnlyTheSorryLine() throws Exception {
		twoSleeplessPlayers();
		run("Alex /refresh Steve", "Alex /refresh list");
		String sorry = "Sorry, you don't have permission to use this command. Missing 'sleeper.admin' permissions node.";
		assertEquals(List.of(sorry, sorry), chat("Alex"));
		assertEquals(List.of(1L), stored("Steve", "daysAwake"));
	}

	@Test
	void refresh_unknownName_saysNoSuchPlayerOnline() throws Exception {
		twoSleeplessPlayers();
		int from = out.size();
		run("console /refresh Nobody");
		assertEquals(List.of("No player named Nobody is online."), console(from));
	}
}
