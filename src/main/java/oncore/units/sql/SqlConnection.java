package oncore.units.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

/**
 * The unit's JDBC connection and its metadata; both are null while no database is open.
 */
class SqlConnection {

    Connection dbConnection;
    DatabaseMetaData dbMetadata;
}
