package com.lordavel.ralphhogaboom.Insomnia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import stubs.server.PluginFixture;

/**
 * The jobs of shared/JOBS.md, each driven through the stand-in server as its console does.
 */
class JobsTest extends PluginFixture {

	@Test
	void start_writesConfigAndCreatesPlayersTable() throws Exception {
		start();
		assertTrue(new File(root, "plugins/Insomnia/config.yml").isFile());
		try (Connection db = db(); ResultSet tables = db.getMetaData().getTables(null, null, "players", null)) {
			assertTrue(tables.next());
		}
	}
}
