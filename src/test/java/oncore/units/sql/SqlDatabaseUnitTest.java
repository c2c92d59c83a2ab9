/*
 * Tests the SQL Database unit through ExampleHost, joined as the host joins it. Each test builds a
 * fresh host, sets the "pref", "path" and "user" inputs, then runs execute. It then calls exposed
 * functions by uid and reads the ports of the returned caller unit, along with the unit's own
 * status and error outputs. Most tests keep a database file in the per-test temporary folder; the
 * catalog test needs a server at localhost:3306 that accepts user root.
 */
package oncore.units.sql;

import com.toolsonair.core.workflow.model.Unit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the SQL Database unit through the example host, as the host joins it: inputs set,
 * execute, functions called with the ports their annotations declare.
 */
class SqlDatabaseUnitTest {

    /**
     * JUnit injects a new empty folder here for each test, so every database file starts absent.
     */
    @TempDir
    Path dir;

    private ExampleHost connect(String type, String path, String user) throws Exception {
        ExampleHost host = new ExampleHost();
        host.set("pref", type);
        host.set("path", path);
        host.set("user", user);
        // Execute must come after all three inputs are set, because the tests expect it to leave
        // the connection open or its failure in outputStatus and outputError.
        host.unit.execute(host.unit.getWorkflow());
        return host;
    }

    /**
     * An SQLite database in the test's folder holding people (1, Ann) and (2, NULL).
     */
    private ExampleHost people() throws Exception {
        ExampleHost host = this.connect("1", this.dir.resolve("people.db").toString(), "");
        // The host hands the last parameter the rest of the argument text, so spaces inside the
        // SQL are not split apart.
        host.call("qury", "CREATE TABLE people (id INTEGER, name TEXT)");
        host.call("qury", "INSERT INTO people VALUES (1, 'Ann'), (2, NULL)");
        return host;
    }

    private static Object value(Unit caller, String uid) {
        return caller.getPortWithId(uid).getValue();
    }

    /**
     * For the SQLite file, a good connection gives status true and an empty error text.
     */
    @Test
    void connectsToSqlite() throws Exception {
        ExampleHost host = this.connect("1", this.dir.resolve("a.db").toString(), "");
        assertEquals(true, host.unit.outputStatus.getValue());
        assertEquals("", host.unit.outputError.get());
    }

    @Test
    void connectsToMariaDbAndGetsItsCatalog() throws Exception {
        ExampleHost host = this.connect("0", "//localhost:3306/test", "root");
        assertEquals(true, host.unit.outputStatus.getValue());
        assertEquals("test", value(host.call("gcat", ""), "cata"));
        host.unit.shutDown(host.unit.getWorkflow());
    }

    @Test
    void openReopens() throws Exception {
        ExampleHost host = this.people();
        // a temporary table lives only as long as its connection
        host.call("qury", "CREATE TEMP TABLE scratch (x INTEGER)");
        assertTrue(host.call("open", "").trigger);
        assertEquals(true, host.unit.outputStatus.getValue());
        // After reopening, the scratch table is gone and the query fails, while the people table
        // is still in the file.
        assertEquals(false, value(host.call("qury", "SELECT * FROM scratch"), "stat"));
        assertEquals(true, value(host.call("qury", "SELECT * FROM people"), "stat"));
    }

    @Test
    void closes() throws Exception {
        ExampleHost host = this.people();
        assertTrue(host.call("clos", "").trigger);
        assertEquals(true, host.unit.outputStatus.getValue());
        assertEquals("no Database connection", value(host.call("gtbl", ""), "erro"));
    }

    @Test
    void listsTables() throws Exception {
        assertEquals(List.of("people"), value(this.people().call("gtbl", ""), "tbls"));
    }

    @Test
    void queries() throws Exception {
        ExampleHost host = this.people();
        Unit update = host.call("qury", "UPDATE people SET name = 'Bob' WHERE id = 2");
        // An update fills no "resu" output, yet still reports success on "stat".
        assertNull(value(update, "resu"));
        assertEquals(true, value(update, "stat"));
        Unit select = host.call("qury", "SELECT * FROM people");
        // Rows come back as lists of strings in column order, so the integer id reads as "1".
        assertEquals(List.of(List.of("1", "Ann"), List.of("2", "Bob")), value(select, "resu"));
    }

    @Test
    void getsTableContent() throws Exception {
        // The two words "people 1" become two separate arguments: the table name and the row.
        Unit caller = this.people().call("tblc", "people 1");
        assertEquals("{id=1, name=Ann}", value(caller, "tabl").toString());
        assertEquals(true, value(caller, "stat"));
    }

    @Test
    void shutDownCloses() throws Exception {
        ExampleHost host = this.people();
        assertTrue(host.unit.shutDown(host.unit.getWorkflow()));
        assertEquals(true, host.unit.outputStatus.getValue());
        assertEquals(false, value(host.call("qury", "SELECT * FROM people"), "stat"));
    }

    @Test
    void emptyOrUnopenablePathLeavesStatusFalse() throws Exception {
        // An empty path gives status false without any error text, while a path in a missing
        // folder gives status false with a message.
        ExampleHost host = this.connect("1", "", "");
        assertEquals(false, host.unit.outputStatus.getValue());
        assertEquals("", host.unit.outputError.get());
        host = this.connect("1", this.dir.resolve("missing/a.db").toString(), "");
        assertEquals(false, host.unit.outputStatus.getValue());
        assertFalse(host.unit.outputError.get().isEmpty());
    }

    @Test
    void functionsWithoutConnectionFail() throws Exception {
        ExampleHost host = new ExampleHost();
        Unit tables = host.call("gtbl", "");
        assertNull(value(tables, "tbls"));
        assertEquals("no Database connection", value(tables, "erro"));
        assertEquals(false, value(host.call("qury", "SELECT 1"), "stat"));
        assertEquals(false, value(host.call("tblc", "people 1"), "stat"));
        // Closing without an open connection leaves the trigger false.
        assertFalse(host.call("clos", "").trigger);
        assertEquals(false, host.unit.outputStatus.getValue());
    }

    @Test
    void badSqlUnknownTableAndMissingRowFail() throws Exception {
        ExampleHost host = this.people();
        assertEquals(false, value(host.call("qury", "SELEC * FROM people"), "stat"));
        assertEquals(false, value(host.call("tblc", "nosuch 1"), "stat"));
        assertEquals(false, value(host.call("tblc", "people 9"), "stat"));
        // The NULL name of row 2 shows up as an empty member in the structure.
        assertEquals("{id=2, name=}", value(host.call("tblc", "people 2"), "tabl").toString());
    }
}
