/*
 * Writes one day of small vendor input files into a directory so the import tests have real files
 * to read. write builds each file in turn: the master jar from the binary entries made by version,
 * master and currency; each Derby jar through derbyJar, which creates a database in a fresh
 * temporary directory, runs the given SQL, shuts the database down and zips its directory with any
 * extra entries; and then the corporate action XML and the country text file. The binary entries
 * use DataOutputStream, so every int, short and double is big-endian. No state is shared between
 * calls apart from the target directory and the Derby driver, which derbyJar starts again before
 * each use.
 */
package com.teltavo.datapump;

import com.teltavo.datapump.parser.DbParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * One day of small vendor data as the Teltavo data importer reads it, for model MODEL, benchmark family INDEX,
 * classification GICS and composite region ETF_REGION: plain (unencrypted) Derby databases packed in jars under the
 * name the parser opens them by (file name up to its last '-'), the DbMaster zip with its binary "version", "Master"
 * and "Currency" entries, corporate action XML and the pipe-separated country file. Assets: STOCK0001, STOCK0002 (USD),
 * the ETF ETF000001 holding both, and the cash asset CSH_USD__.
 */
public final class VendorFiles {

    public static final String MODEL = "USTESTMH";
    public static final String INDEX = "TESTIDX";
    public static final String ETF_REGION = "TESTETF";
    public static final String[] STOCKS = {"STOCK0001", "STOCK0002"};
    public static final String ETF = "ETF000001";

    private VendorFiles() {}

    /** Writes every file of the day into dir. */
    public static void write(File dir, LocalDate date) throws Exception {
        // Every file name ends in this compact form of the date; for example, 2013-06-28 gives
        // "20130628".
        String day = date.toString("yyyyMMdd");
        // The master jar holds no database (db is null), so zip writes only the three named
        // entries, paired with the byte arrays by position.
        zip(new File(dir, "DbMaster-" + MODEL + "-" + day + ".jar"), null,
                new String[] {"version", "Master", "Currency"},
                new byte[][] {version(), master(date, STOCKS, "STK"), currency()});
        // STOCK0002 has a NULL market cap, so the importer also meets a missing value in the asset
        // table.
        derbyJar(dir, "DbAsset-" + MODEL, day, null,
                "CREATE TABLE ASSET (TELTAVO_ID VARCHAR(16), PRICE_UCP DOUBLE, RETURN_1D DOUBLE, MARKET_CAP DOUBLE)",
                "INSERT INTO ASSET VALUES ('STOCK0001', 100.0, 1.5, 5000.0), ('STOCK0002', 50.0, -2.0, NULL)");
        // Unlike the other database jars, this one carries no model or family in its name, so its
        // jar is "DbMeta-" plus the day.
        derbyJar(dir, "DbMeta", day, null,
                "CREATE TABLE MODEL (NAME VARCHAR(32), DESCRIPTION VARCHAR(64), NUM_FACTORS INT)",
                "INSERT INTO MODEL VALUES ('" + MODEL + "', 'Test model', 3)",
                "CREATE TABLE REGION (NAME VARCHAR(32), DESCRIPTION VARCHAR(64))",
                "INSERT INTO REGION VALUES ('US', 'United States')");
        // EXPOSURE: the asset, then (factor id, value) pairs; the parser leaves the last column unread
        derbyJar(dir, "DbModel-" + MODEL, day, null,
                "CREATE TABLE FACTOR_TYPE (ID INT, NAME VARCHAR(32), DESCRIPTION VARCHAR(64))",
                "INSERT INTO FACTOR_TYPE VALUES (1, 'Industry', 'Industry factors'), (2, 'Style', 'Style factors')",
                "CREATE TABLE FACTOR (ID INT, NAME VARCHAR(32), DESCRIPTION VARCHAR(64), \"RETURN\" DOUBLE,"
                        + " CUMULATIVE_RETURN DOUBLE, FACTOR_TYPE_ID INT)",
                "INSERT INTO FACTOR VALUES (1, 'Tech', 'Technology', 1.0, 1.01, 1), (2, 'Banks', 'Banking', -0.5, NULL, 1),"
                        + " (3, 'Size', 'Size', 0.2, 1.002, 2)",
                "CREATE TABLE CHARACTERISTIC (TELTAVO_ID VARCHAR(16), BETA_PRED DOUBLE, BETA_HIST DOUBLE, RISK_SPEC DOUBLE,"
                        + " RISK_TOTAL DOUBLE, EST_UNIV_FLAG INT, MCAP DOUBLE)",
                "INSERT INTO CHARACTERISTIC VALUES ('STOCK0001', 1.1, 1.0, 0.2, 0.3, 1, 5000.0),"
                        + " ('STOCK0002', 0.9, 0.8, 0.25, 0.35, 0, 2000.0)",
                "CREATE TABLE EXPOSURE (TELTAVO_ID VARCHAR(16), FACTOR_1 INT, VALUE_1 DOUBLE, FACTOR_2 INT, VALUE_2 DOUBLE,"
                        + " NUM_FACTORS INT)",
                "INSERT INTO EXPOSURE VALUES ('STOCK0001', 1, 1.0, 3, 0.5, 2), ('STOCK0002', 2, 1.0, 3, -0.5, 2)",
                "CREATE TABLE COVARIANCE (FACTOR_ID_1 INT, FACTOR_ID_2 INT, VALUE DOUBLE)",
                "INSERT INTO COVARIANCE VALUES (1, 1, 0.04), (2, 2, 0.09), (3, 3, 0.01), (1, 2, 0.01), (1, 3, 0.002)",
                "CREATE TABLE CLASSIFICATION (ID INT, NAME VARCHAR(32), DESCRIPTION VARCHAR(64), ISLEAF BOOLEAN,"
                        + " ISROOT BOOLEAN)",
                "INSERT INTO CLASSIFICATION VALUES (1, 'Industries', 'Industries', false, true),"
                        + " (2, 'Tech', 'Technology', true, false), (3, 'Banks', 'Banking', true, false)",
                "CREATE TABLE CLASSIFICATION_HIERARCHY (PARENT_CLASSIFICATION_ID INT, CHILD_CLASSIFICATION_ID INT,"
                        + " WEIGHT DOUBLE)",
                "INSERT INTO CLASSIFICATION_HIERARCHY VALUES (1, 2, 1.0), (1, 3, 1.0)");
        // The two index exposures, 60 and 40, add up to 100 for the one index row.
        derbyJar(dir, "DbIndex-" + INDEX, day, null,
                "CREATE TABLE INDEX (ID INT, NAME VARCHAR(32), UNIT VARCHAR(16), DESCRIPTION VARCHAR(64))",
                "INSERT INTO INDEX VALUES (1, 'Test Index', 'PERCENT', 'A test index')",
                "CREATE TABLE INDEX_EXPOSURE (INDEX_ID INT, TELTAVO_ID VARCHAR(16), VALUE DOUBLE)",
                "INSERT INTO INDEX_EXPOSURE VALUES (1, 'STOCK0001', 60.0), (1, 'STOCK0002', 40.0)");
        // GICS: sector > industry group > industry > sub-industry, both stocks in the one sub-industry
        derbyJar(dir, "DbClassification-GICS", day, null,
                "CREATE TABLE CLASSIFICATION (ID INT, NAME VARCHAR(32), DESCRIPTION VARCHAR(64), ISROOT BOOLEAN,"
                        + " ISLEAF BOOLEAN)",
                "INSERT INTO CLASSIFICATION VALUES (1, 'GICS', 'GICS', true, false), (10, 'Energy', 'Energy', false, false),"
                        + " (1010, 'Energy Group', 'Energy', false, false), (101010, 'Energy Industry', 'Energy', false, false),"
                        + " (10101010, 'Oil', 'Oil and Gas', false, true), (10101020, 'Coal', 'Coal', false, true)",
                "CREATE TABLE CLASSIFICATION_HIERARCHY (PARENT_CLASSIFICATION_ID INT, CHILD_CLASSIFICATION_ID INT,"
                        + " WEIGHT DOUBLE)",
                "INSERT INTO CLASSIFICATION_HIERARCHY VALUES (1, 10, 1.0), (10, 1010, 1.0), (1010, 101010, 1.0),"
                        + " (101010, 10101010, 1.0), (101010, 10101020, 1.0)",
                "CREATE TABLE ASSET_CLASSIFICATION (TELTAVO_ID VARCHAR(16), CLASSIFICATION_ID INT, WEIGHT DOUBLE)",
                "INSERT INTO ASSET_CLASSIFICATION VALUES ('STOCK0001', 10101010, 1.0), ('STOCK0002', 10101020, 1.0)");
        // the composite file is both a Derby database and a zip with "version" and "Master" at its root
        derbyJar(dir, "DbComposite-" + ETF_REGION, day, new byte[][] {version(), master(date, new String[] {ETF}, "ETF")},
                "CREATE TABLE ASSET (TELTAVO_ID VARCHAR(16), PRICE_UCP DOUBLE)",
                "INSERT INTO ASSET VALUES ('" + ETF + "', 20.0)",
                "CREATE TABLE composite_constituents (composite_teltavo_id VARCHAR(16), constituent_teltavo_id VARCHAR(16),"
                        + " value DOUBLE)",
                "INSERT INTO composite_constituents VALUES ('" + ETF + "', 'STOCK0001', 0.5), ('" + ETF + "', 'STOCK0002', 0.5)");
        // The XML dates use the ISO form, for example "2013-06-28", not the compact form used in
        // the file names.
        String exDate = date.toString();
        // The name drops the model's last two characters: "USTESTMH" becomes "USTEST", giving
        // "CorpActions-USTEST-20130628.xml"; STOCK0001 gets a 0.5 USD cash dividend and then a 2.0
        // share adjustment, ordered by ca_sequence.
        write(new File(dir, "CorpActions-" + MODEL.substring(0, MODEL.length() - 2) + "-" + day + ".xml"),
                "<actions><ex_dt val=\"" + exDate + "\"><asset ax_id=\"STOCK0001\" type=\"simple\">"
                + "<action type=\"cash_div\" ca_sequence=\"1\" val=\"0.5\" currency=\"USD\"/>"
                + "<action type=\"adj_factor\" ca_sequence=\"2\" shares_af=\"2.0\"/></asset></ex_dt></actions>");
        // The ETF's composite action names its composition attribute "market.Composition of
        // ETF000001" and terminates the ETF on the ex date.
        write(new File(dir, "CorpActions-" + ETF_REGION + "-" + day + ".xml"),
                "<actions><ex_dt val=\"" + exDate + "\"><asset ax_id=\"" + ETF + "\" type=\"composite\""
                + " composition=\"market.Composition of " + ETF + "\"><action type=\"termination\" ca_sequence=\"1\"/>"
                + "</asset></ex_dt></actions>");
        // Two header lines starting with '#' give the five column names and their units; each data
        // row then has exactly five pipe-separated fields.
        write(new File(dir, "Countries." + day + ".att"),
                "#Columns: ISO Code2|ISO Code3|Description|GMT OffSet|Region\n#Unit: Text|Text|Text|Number|Text\n"
                + "US|USA|United States|-5|Americas\nGB|GBR|United Kingdom|0|Europe\n");
    }

    /**
     * This overload of the public write(File, LocalDate) writes the text as UTF-8 and replaces any
     * file already at that path.
     */
    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The "version" entry: major 2, minor 1. */
    private static byte[] version() throws IOException {
        // Two 4-byte ints make an 8-byte entry: major version first, then minor.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2);
        out.writeInt(1);
        return bytes.toByteArray();
    }

    /**
     * The binary "Master" entry: the day (days after 1970), the map table (Ticker, Currency, ISSUER, Country; ids of
     * variable length), then per asset its 9-byte id, validity range and map values, each with its own range.
     */
    private static byte[] master(LocalDate date, String[] ids, String tickerPrefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] maps = {"Ticker Map", "Currency", "ISSUER", "Country"};
        // writeShort keeps only the low 16 bits of the day count; 2013-06-28 is 15884 days after
        // 1970-01-01, well within range.
        out.writeShort(Days.daysBetween(new LocalDate(1970, 1, 1), date).getDays());
        // A zero byte follows the count of maps.
        out.writeByte(maps.length);
        out.writeByte(0);
        // Each map record is its index, a one-byte length, the name as single bytes, and a zero
        // byte; the one-byte length limits names to 255 characters.
        for (int i = 0; i < maps.length; i++) {
            out.writeByte(i);
            out.writeByte(maps[i].length());
            out.writeBytes(maps[i]);
            out.writeByte(0);
        }
        // Ids are written with no length prefix, so each must be exactly 9 characters, as
        // "STOCK0001" and "ETF000001" are.
        for (int n = 0; n < ids.length; n++) {
            out.writeBytes(ids[n]);
            // The validity range runs from day 0 to 0xFFFF, the largest unsigned short, so the
            // asset is valid on any day the header can express.
            out.writeShort(0);
            out.writeShort(0xFFFF);
            // The values follow the map order; the ticker is the prefix plus the 1-based position,
            // so the stocks get "STK1" and "STK2" and the ETF gets "ETF1".
            String[] values = {tickerPrefix + (n + 1), "USD", "Issuer " + (n + 1), "US"};
            // A count byte comes first; then each value is written as its map index, a one-byte
            // length, its bytes and its own range of 0 to 0xFFFF.
            out.writeByte(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeByte(i);
                out.writeByte(values[i].length());
                out.writeBytes(values[i]);
                out.writeShort(0);
                out.writeShort(0xFFFF);
            }
        }
        return bytes.toByteArray();
    }

    /** The binary "Currency" entry: USD at rate 1, risk-free rate 2 (percent), cumulative 1.05. */
    private static byte[] currency() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The currency code sits in a fixed 5-byte field: "USD" padded with two zero bytes.
        out.write(new byte[] {'U', 'S', 'D', 0, 0});
        // The name is written with a one-byte length prefix, like the map names in master.
        out.writeByte("US Dollar".length());
        out.writeBytes("US Dollar");
        // Three big-endian 8-byte doubles follow, in this order: the rate, the risk-free rate and
        // the cumulative value.
        out.writeDouble(1.0);
        out.writeDouble(2.0);
        out.writeDouble(1.05);
        return bytes.toByteArray();
    }

    /**
     * Creates the Derby database name, runs the statements, shuts it down and packs it as name-day.jar, the database
     * directory at the jar's root (plus "version" and "Master" entries when given).
     */
    public static void derbyJar(File dir, String name, String day, byte[][] masterEntries, String... statements)
            throws Exception {
        // an earlier import may have shut Derby down; this registers its driver again
        DbParser.startupDerby();
        // Each call gets its own temporary directory, so databases of the same name never collide;
        // the database directory's name becomes the top folder inside the jar.
        File work = Files.createTempDirectory("derby").toFile();
        File db = new File(work, name);
        // Closing the connection and statement here, before the shutdown below, leaves no open
        // handles on the database.
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + db + ";create=true");
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
        try {
            // The database is shut down before zipping so that everything written is on disk when
            // its files are copied into the jar.
            DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
        } catch (SQLException shutdown) {
            // Derby reports a clean shutdown this way
        }
        // This produces, for example, "DbAsset-USTESTMH-20130628.jar"; when masterEntries is given
        // it must hold exactly two arrays, in the order version then Master, because zip pairs
        // names[i] with entries[i].
        zip(new File(dir, name + "-" + day + ".jar"), db,
                masterEntries == null ? new String[0] : new String[] {"version", "Master"},
                masterEntries == null ? new byte[0][] : masterEntries);
    }

    /**
     * Named entries are written first, at the jar's root, and the database tree, if any, follows
     * them.
     */
    private static void zip(File jar, File db, String[] names, byte[][] entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(entries[i]);
                zip.closeEntry();
            }
            if (db != null) {
                // Relativizing against the parent directory makes every database entry name start
                // with the database's own name.
                Path root = db.getParentFile().toPath();
                try (Stream<Path> files = Files.walk(db.toPath())) {
                    // Only regular files are added, so directories get no entries of their own.
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        // Zip entry names use '/', so the platform separator is replaced, for
                        // example on Windows.
                        zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                        // Files.copy streams the file's bytes into the entry that is currently
                        // open.
                        Files.copy(file, zip);
                        zip.closeEntry();
                    }
                }
            }
        }
    }
}
