/*
 * Wraps one JDBC connection as a workflow unit, configured by input ports for path, database type,
 * user and password, and reporting through a status and an error output port. Any input change
 * sets a flag, and the next execute consumes it to close and reopen the connection. The type index
 * picks the URL prefix that is put before the checked path. The shared SqlConnection holder
 * carries the connection and its metadata, which the exposed functions read to list tables, read
 * the catalog, run statements or fetch rows by key, each writing its own result ports.
 */
package oncore.units.sql;

import com.toolsonair.core.lib.FileUtils;
import com.toolsonair.core.lib.Logging;
import com.toolsonair.core.workflow.model.Port;
import com.toolsonair.core.workflow.model.Structure;
import com.toolsonair.core.workflow.model.Unit;
import com.toolsonair.core.workflow.model.UnitCategory;
import com.toolsonair.core.workflow.model.UnitPlugin;
import com.toolsonair.core.workflow.model.UnitPluginImpl;
import com.toolsonair.core.workflow.model.Workflow;
import com.toolsonair.core.workflow.model.port.BooleanPort;
import com.toolsonair.core.workflow.model.port.PortDoc;
import com.toolsonair.core.workflow.model.port.StringPort;
import com.toolsonair.core.workflow.model.port.UnitDoc;
import com.toolsonair.core.workflow.model.port.index.IndexPort;
import com.toolsonair.core.workflow.model.port.param.ArrayPortParam;
import com.toolsonair.core.workflow.model.port.param.BooleanPortParam;
import com.toolsonair.core.workflow.model.port.param.IndexPortParam;
import com.toolsonair.core.workflow.model.port.param.StringPortParam;
import com.toolsonair.core.workflow.model.port.param.StructurePortParam;
import com.toolsonair.core.workflow.model.unit.exposing.ExposedUnitFunction;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The uid given here is the same number as serialVersionUID below.
 */
@UnitPluginImpl(name = "SQL Database", uid = -8608788073440093195l, version = "1.0")
@UnitDoc(doc = "Connects to a MySQL or SQLite database.")
public class SqlDatabaseUnit extends UnitPlugin {

    /**
     * The Constant serialVersionUID.
     */
    protected final static long serialVersionUID = -8608788073440093195l;

    static final String jdbcDriverSql = "org.mariadb.jdbc.Driver"; // also for MySQL apparently!!
    /**
     * Both driver class names are loaded in the constructor so DriverManager can find them when a
     * URL with the matching prefix is opened.
     */
    static final String jdbcDriverSqLite = "org.sqlite.JDBC";
    /**
     * Type filter for getTables, so only entries reported with table type TABLE are listed.
     */
    private static final String[] tableMetaArray = {"TABLE"};
    /**
     * Kept in the same order as dbPrefixes: the DB Type index selects the name shown and the
     * prefix used, so index 1 shows "SQLite" and connects with "jdbc:sqlite:".
     */
    private static final String[] dbPrefixesNames = {"MySQL", "SQLite"};
    private static final String[] dbPrefixes = {"jdbc:mysql:", "jdbc:sqlite:"};

    //	Input Ports
    @PortDoc(doc = "Database Path")
    @StringPortParam(isInput = true, name = "Database Path", uid = "path")
    public StringPort inputDatabasePath;
    /**
     * Its index is used directly to read dbPrefixes when the value changes.
     */
    @PortDoc(doc = "Database Type")
    @IndexPortParam(isInput = true, name = "DB Type", uid = "pref")
    public IndexPort inputDBType;
    /**
     * User and password are passed unchanged to DriverManager.getConnection.
     */
    @PortDoc(doc = "Username")
    @StringPortParam(isInput = true, name = "User", uid = "user")
    public StringPort inputUserName;
    @PortDoc(doc = "Password")
    @StringPortParam(isInput = true, name = "Password", uid = "pass", isPassword = true)
    public StringPort inputUserPass;

    //	Output Ports
    @PortDoc(doc = "Outputs the connection status.")
    @BooleanPortParam(isOutput = true, name = "Status", uid = "stus")
    public BooleanPort outputStatus;
    /**
     * Set to "" after a successful open or close, and to the exception message when either fails
     * and the close is not silent.
     */
    @PortDoc(doc = "Error Message")
    @StringPortParam(isOutput = true, name = "Error Message", uid = "emsg")
    public StringPort outputError;

    /**
     * Null fields in this holder mean no open connection; each exposed function checks the
     * connection, or for table listing the metadata, before use.
     */
    private final SqlConnection sqlConnection = new SqlConnection();

    private Vector<Port<?>> outputTables = null;
    /**
     * Starts as the MySQL prefix until the DB Type port reports a change.
     */
    private String jdbcConnectionPrefix = dbPrefixes[0];
    /**
     * Set by any input change and cleared by execute before it reconnects, so several changes
     * between runs cause a single reopen.
     */
    private boolean doExecute = false;

    /**
     * If the first driver class is missing, the exception skips loading the second one too, and
     * the failure is only logged; a later connect with that prefix then fails inside openDatabase.
     */
    public SqlDatabaseUnit() {
        try {
            Class.forName(jdbcDriverSql);
            Class.forName(jdbcDriverSqLite);
        } catch (ClassNotFoundException e) {
            Logging.logException(e);
        }
    }

    @Override
    public boolean shutDown(Workflow workflow) {
        // Not silent, so an error from closing is written to the error port during shutdown.
        this.closeDatabase(false);
        return super.shutDown(workflow);
    }

    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.DATABASE};
    }

    public void setupPorts() {
        this.inputDBType.setItems(dbPrefixesNames);
        this.inputUserPass.setIsPassword(true);
        // Only marks that a reconnect is needed; the connection itself is reopened in execute.
        this.setInputValueChangeListener((triggerPort) -> doExecute = true);
        // The prefix is updated at once, but the new type takes effect only at the next reopen.
        this.setValueChangeListener(inputDBType, value -> jdbcConnectionPrefix = dbPrefixes[inputDBType.get()]);
    }

    /**
     * Closing first releases any current connection before openDatabase replaces the holder's
     * fields.
     */
    private void reopen() {
        closeDatabase(false);
        this.openDatabase();
    }

    /**
     * Reconnects only when an input changed since the last run, while the default output trigger
     * fires on every call.
     */
    public void execute(Workflow workflow) {
        if (doExecute) {
            doExecute = false;
            reopen();
        }

        this.setDefaultOutputTrigger();
    }

    /**
     * Returns true only when an open connection was closed without error, so with no connection
     * the status port becomes false. When silent, a close error leaves the error port untouched.
     */
    private boolean closeDatabase(boolean silent) {
        boolean success = false;

        // Metadata is cleared first so that table listing sees no connection even when close
        // throws.
        this.sqlConnection.dbMetadata = null;

        if (this.sqlConnection.dbConnection != null) {
            try {
                this.sqlConnection.dbConnection.close();
                this.outputError.set("");
                success = true;
            } catch (SQLException e) {
                if (!silent) {
                    this.outputError.set(e.getMessage());
                }
            } finally {
                // The reference is dropped even when close fails, so the holder never keeps a
                // connection that failed to close.
                this.sqlConnection.dbConnection = null;
            }
        }
        this.outputStatus.set(success);

        return success;
    }

    /**
     * Resets the holder and ports first, so an empty path ends with status false and an empty
     * error message.
     */
    private void openDatabase() {
        this.sqlConnection.dbMetadata = null;
        this.sqlConnection.dbConnection = null;
        this.outputError.set("");
        this.outputStatus.set(false);

        if (inputDatabasePath.isEmpty()) {
            return;
        }

        // For example, with the SQLite index the URL is "jdbc:sqlite:" followed by the path as
        // returned by FileUtils.checkPath for this workflow.
        String cs = jdbcConnectionPrefix + FileUtils.checkPath(this.inputDatabasePath.get(), this.getWorkflow());
        try {
            this.sqlConnection.dbConnection = DriverManager.getConnection(cs, this.inputUserName.get(), this.inputUserPass.get());
            this.sqlConnection.dbMetadata = this.sqlConnection.dbConnection.getMetaData();
            // The trigger fires only after both the connection and its metadata were obtained.
            this.setDefaultOutputTrigger();
        } catch (SQLException e) {
            // If getConnection threw, no connection exists and this only sets the status to false.
            // A half-opened connection closes cleanly, which clears the error and sets status true,
            // so the connect error and false status are written after the close.
            closeDatabase(true);
            this.outputError.set(e.getMessage());
            this.outputStatus.set(false);
            return;
        }

        // Reached only when no exception occurred, so true status implies a non-null connection
        // and metadata.
        this.outputStatus.set(true);
    }

    /**
     * Reopens whether or not inputs changed, and leaves doExecute as it is, so a pending change
     * still causes another reopen at the next execute.
     */
    @ExposedUnitFunction(name = "Open Database", uid = "open")
    public void openDBFunction(Unit unit) {
        reopen();
        unit.setDefaultOutputTrigger();
    }

    @ExposedUnitFunction(name = "Close Database", uid = "clos")
    public void closeDBFunction(Unit unit) {
        // The trigger value is false when there was no open connection or closing threw.
        boolean success = closeDatabase(false);
        unit.setDefaultTrigger(success);
    }

    /**
     * Lists table names into the Tables array port; without metadata the array is reset and the
     * error port says so.
     */
    @ExposedUnitFunction(name = "Get Tables", uid = "gtbl")
    @ArrayPortParam(name = "Tables", uid = "tbls")
    @StringPortParam(name = "Error", uid = "erro")
    public void getTablesFunction(Unit unit) {

        Port<?> tablesPort = unit.getPortWithId("tbls");
        Port<?> errorPort = unit.getPortWithId("erro");
        if (tablesPort != null && errorPort != null) {

            if (this.sqlConnection.dbMetadata == null) {
                tablesPort.safeReset();
                errorPort.setStringValue("no Database connection");
                return;
            }

            // Names are collected first so a failure while reading leaves the port reset instead
            // of holding a partial list.
            ArrayList<Object> resultArr = new ArrayList<>();
            // Loop thru the Rows retrieving Tables
            try (ResultSet rs = this.sqlConnection.dbMetadata.getTables(null, null, null, tableMetaArray)) {
                // TABLE_NAME is always index 3
                while (rs.next()) {
                    resultArr.add(rs.getString(3));
                }
                unit.setDefaultOutputTrigger();
            } catch (SQLException e) {
                tablesPort.safeReset();
                errorPort.setStringValue(e.getMessage());
                return;
            }
            tablesPort.setArrayValue(resultArr);
            // On success the error port is reset rather than set to an empty string.
            errorPort.safeReset();
        } else {
            error("could not get port");
        }
    }

    /**
     * Reads the connection's catalog name; failures are only logged and leave the port reset, with
     * no error message output.
     */
    @ExposedUnitFunction(name = "Get Catalog", uid = "gcat")
    @StringPortParam(name = "Catalog", uid = "cata")
    public void getCatalogNameFunction(Unit unit) {
        Port<?> namePort = unit.getPortWithId("cata");
        if (namePort == null) {
            error("could not get port");
            return;
        }
        if (this.sqlConnection.dbConnection == null) {
            namePort.safeReset();
            return;
        }
        String name;
        try {
            name = this.sqlConnection.dbConnection.getCatalog();
            unit.setDefaultOutputTrigger();
        } catch (SQLException e) {
            Logging.logException(e);
            namePort.safeReset();
            return;
        }
        namePort.setStringValue(name);
    }

    /**
     * Runs one statement on the open connection, with a list of rows for SELECT text and an empty
     * result otherwise.
     */
    @ExposedUnitFunction(name = "Query", uid = "qury")
    @ArrayPortParam(name = "Result", uid = "resu")
    @BooleanPortParam(name = "Status", uid = "stat")
    public void doQueryFunction(Unit unit,
                                @StringPortParam(name = "Query", uid = "inqu", isScript = true, scriptFormat = 4) String queryParam) {
        Port<?> resultPort = unit.getPortWithId("resu");
        Port<?> statusPort = unit.getPortWithId("stat");
        if (resultPort != null && statusPort != null) {
            if (this.sqlConnection.dbConnection == null) {
                resultPort.safeReset();
                statusPort.setBooleanValue(false);
                return;
            }

            String queryString = queryParam.trim();

            ArrayList<Object> outputArr = new ArrayList<>();

            try (Statement sm = this.sqlConnection.dbConnection.createStatement()) {
                // The test runs on the trimmed text and is case-sensitive, so only text starting
                // with upper-case SELECT is run as a query that returns rows.
                if (queryString.startsWith("SELECT")) {
                    try (ResultSet rs = sm.executeQuery(queryString)) {
                        ResultSetMetaData rsmd = rs.getMetaData();
                        int col_count = rsmd.getColumnCount();

                        while (rs.next()) {
                            // Each row becomes a list of column values as strings, columns 1 to
                            // count; a result of 2 rows and 3 columns gives 2 lists of 3.
                            ArrayList<String> rec_data = new ArrayList<>(col_count);
                            for (int col_idx = 1; col_idx <= col_count; col_idx++)
                                rec_data.add(rs.getString(col_idx));
                            outputArr.add(rec_data);
                        }

                        resultPort.setArrayValue(outputArr);
                        statusPort.setBooleanValue(true);
                        unit.setDefaultOutputTrigger();
                    }
                } else {
                    // The affected row count is not used; success is reported through status true
                    // and a reset result port.
                    sm.executeUpdate(queryString);
                    resultPort.safeReset();
                    statusPort.setBooleanValue(true);
                    unit.setDefaultOutputTrigger();
                }
            } catch (SQLException e) {
                // Any SQL error, from creating the statement or running it, is logged and reported
                // as status false.
                Logging.logException(e);
                resultPort.safeReset();
                statusPort.setBooleanValue(false);
            }
        } else {
            error("could not get port");
        }
    }

    /**
     * Looks up rows in a table by matching the first column against the given ID and outputs the
     * columns as a structure.
     */
    @ExposedUnitFunction(name = "Get Table Content", uid = "tblc")
    @StructurePortParam(name = "Table", uid = "tabl")
    @BooleanPortParam(name = "Status", uid = "stat")
    public void getTableContentFunction(Unit unit,
                                        @StringPortParam(name = "Table", uid = "intb") String tableName,
                                        @StringPortParam(name = "ID", uid = "_key") String index) {
        Port<?> tablePort = unit.getPortWithId("tabl");
        Port<?> statusPort = unit.getPortWithId("stat");
        if (tablePort != null && statusPort != null) {
            if (this.sqlConnection.dbConnection == null) {
                tablePort.safeReset();
                statusPort.setBooleanValue(false);
                return;
            }
            ArrayList<String> fields = new ArrayList<>();

            try (Statement sm = this.sqlConnection.dbConnection.createStatement()) {
                // Column names come from the connection metadata, in the order the driver returns
                // them.
                try (ResultSet rs = this.sqlConnection.dbMetadata.getColumns(null, null, tableName, null)) {
                    while (rs.next()) {
                        fields.add(rs.getString("COLUMN_NAME"));
                    }
                }
            } catch (SQLException e) {
                tablePort.safeReset();
                statusPort.setBooleanValue(false);
                return;
            }

            // unknown table: no key column to look up
            if (fields.isEmpty()) {
                tablePort.safeReset();
                statusPort.setBooleanValue(false);
                return;
            }

            Structure outputStructure = new Structure();
            boolean record_found = false;

            // the first column is used as the key column
            try (PreparedStatement sm = this.sqlConnection.dbConnection.prepareStatement("select * from " + tableName + " WHERE " + fields.get(0) + "=?;")) {
                sm.setString(1, index);
                try (ResultSet rs = sm.executeQuery()) {
                    // When several rows match, each one adds its members to the same structure in
                    // turn.
                    while (rs.next()) {
                        for (String fieldname : fields) {
                            String field_content = rs.getString(fieldname);
                            // SQL NULL values are stored as empty strings so every column appears
                            // as a member.
                            if (field_content == null) field_content = "";
                            outputStructure.addMember(fieldname, field_content);
                        }
                        record_found = true;
                    }
                }
                // No matching row gives status false and a reset table port, the same as an SQL
                // error.
                if (!record_found) {
                    tablePort.safeReset();
                    statusPort.setBooleanValue(false);
                    return;
                }
            } catch (SQLException e) {
                tablePort.safeReset();
                statusPort.setBooleanValue(false);
                return;
            }

            tablePort.setStructureValue(outputStructure);
            statusPort.setBooleanValue(true);
            unit.setDefaultOutputTrigger();
        } else {
            error("could not get port");
        }
    }
}
