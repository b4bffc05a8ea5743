/*
 * Runs several command-line entry points and utility classes directly and checks what they print
 * or return: an expression parser, a parameter-list encoder, a database object's SQL, a bulk
 * loader and a database-driven SQL maker. out() captures System.out around one call, and file()
 * writes input files into a temporary directory made for each test. The mail test sends through an
 * in-process GreenMail SMTP server on a free port and reads the received message back.
 */
package com.solvarel;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.solvarel.bulk.Loader;
import com.solvarel.db.ESDbObject;
import com.solvarel.gencode.ExpParser;
import com.solvarel.util.ESMailer;
import com.solvarel.util.ESParamList;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineTest {
    @TempDir Path dir;

    /**
     * Lets a static main that throws checked exceptions be passed as a lambda.
     */
    interface Main { void run() throws Exception; }

    static String out(Main m) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Autoflush pushes everything printed into the buffer; the finally restores the real
        // stream even when main throws, so later tests print normally.
        System.setOut(new PrintStream(b, true));
        try { m.run(); } finally { System.setOut(old); }
        return b.toString();
    }

    String file(String name, String text) throws Exception {
        // Returns the written file's path as a string, ready to pass as a program argument.
        return Files.writeString(dir.resolve(name), text).toString();
    }

    @Test
    void expParserPrintsTreeAndValueWithPrecedenceAndOr() throws Exception {
        String f = file("exp.txt", "1-2*3+4\n1 || -1\n");
        String[] l = out(() -> ExpParser.main(new String[] {f})).split("\n");
        // The tree shows * binding tighter than - and +, and - and + grouping left to right: 1 - 6
        // = -5, then -5 + 4 = -1.
        assertEquals("INPUT: 1-2*3+4 PARSE TREE: (+ (- 1.0  (* 2.0  3.0 )) 4.0 ) EVAL: -1.0", l[0]);
        assertTrue(l[1].endsWith("EVAL: 1.0"), l[1]);
    }

    @Test
    void expParserTakesATextOperandAsTrue() throws Exception {
        // A bare word counts as true, so its negation gives 0 and ANDing it with 1 gives 1.
        String f = file("text.txt", "!abc\nabc && 1\n");
        String[] l = out(() -> ExpParser.main(new String[] {f})).split("\n");
        assertTrue(l[0].endsWith("EVAL: 0.0") && l[1].endsWith("EVAL: 1.0"), l[0] + l[1]);
    }

    @Test
    void mailerSendsContentTypeAsHeaderAndDotLinesOverSmtp() throws Exception {
        // Port 0 with dynamicPort lets GreenMail pick a free port, which is then handed to the
        // mailer.
        GreenMail gm = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        gm.start();
        try {
            ESMailer m = new ESMailer("127.0.0.1");
            m.setPort(gm.getSmtp().getPort());
            m.setContentType("text/plain");
            assertTrue(m.sendMail("sender@mailer.example", "to@example.com", "Be careful!", "I'm watching you!\n.x"));
            MimeMessage msg = gm.getReceivedMessages()[0];
            assertEquals("Be careful!", msg.getSubject());
            assertEquals("text/plain;", msg.getContentType());
            // The LF line break arrives as CRLF and the line starting with a dot arrives as sent.
            assertEquals("I'm watching you!\r\n.x", GreenMailUtil.getBody(msg));
        } finally {
            gm.stop();
        }
    }

    @Test
    void paramListEncodesAndDecodes() throws Exception {
        // Of the five printed lines, l[1] and l[3] are the encoded list in two orders with spaces
        // as +, and l[0], l[2] and l[4] must all match.
        String[] l = out(() -> ESParamList.main(new String[0])).split("\n");
        assertEquals("Last+Name=Dupont&Firstname=Anne+Marie", l[1]);
        assertEquals("Firstname=Anne+Marie&Last+Name=Dupont", l[3]);
        assertEquals(l[0], l[2]);
        assertEquals(l[0], l[4]);
    }

    @Test
    void dbObjectPrintsItsSqlAndKeepsReadOnlyColumns() throws Exception {
        assertEquals("UPDATE ECustomer SET FIRSTNAME='John' WHERE Id='001'\nINSERT INTO ECustomer"
            + "(ID,LASTNAME,FIRSTNAME,AGE) VALUES ('001','Smith','John',30)\nDELETE FROM ECustomer\n",
            out(() -> ESDbObject.main(new String[0])));
        ESDbObject o = new ESDbObject(null, "T", null);
        o.addColumn("Id", Types.VARCHAR, "1");
        // Marking Id read-only turns the later set into a no-op, so the first value stays.
        o.setWritable("Id", false);
        o.set("Id", "2");
        assertEquals("1", o.get("Id"));
    }

    @Test
    void dbObjectDoublesAQuoteInItsSql() throws Exception {
        ESDbObject o = new ESDbObject(null, "T", null);
        o.addColumn("Name", Types.VARCHAR, "O'Brien");
        // Column names are upper-cased in the INSERT, and the quote in O'Brien is doubled.
        assertEquals("INSERT INTO T(NAME) VALUES ('O''Brien')", o.insertQuery());
    }

    @Test
    void loaderTypesSeparatorsAndEmptyFields() throws Exception {
        // The characters | and ; both split fields; the ignore column is left out of the INSERT,
        // the number field reads a comma as the decimal point, an empty number becomes 0 and empty
        // text '', and each statement ends with the $POSTFIX.
        String f = file("t.dat", "$TABLE T\n$POSTFIX ;\n$SEPARATORS |;\n$COLUMN A\n$COLUMN N number\n"
            + "$COLUMN X ignore\n$COLUMN D date YYYY-MM-DD\n$BEGINDATA\n|4,5;x|2024-01-02\nO'K||\n$ENDDATA\n");
        assertEquals("INSERT INTO T(A,N,D) VALUES ('',4.5,to_date('2024-01-02','YYYY-MM-DD'));\n"
            + "INSERT INTO T(A,N,D) VALUES ('O''K',0,to_date('','YYYY-MM-DD'));\n",
            out(() -> Loader.main(new String[] {f})));
    }

    @Test
    void makeDbReadsPropsAndColumnsFromTheDatabase() throws Exception {
        // The H2 URL's INIT clause creates table T when the program connects, so the column types
        // come from the database.
        file("ESMakeDB.props", "url=jdbc:h2:mem:mk;INIT=CREATE TABLE T(ID INT, NAME VARCHAR(9))\n"
            + "user=sa\npassword=\ndriver=org.h2.Driver\npostfix=;\n");
        file("t.in", "$TABLE T\nID=1\nNAME=a=b\n$INSERT\nNAME=c\n$INSERT\n");
        // Runs in a separate JVM with the temporary directory as working directory, so ESMakeDB
        // finds ESMakeDB.props and t.in by relative name; stderr is merged into the output being
        // checked.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "com.solvarel.bulk.ESMakeDB", "t.in")
            .directory(dir.toFile()).redirectErrorStream(true).start();
        // NAME=a=b splits only at the first =; the second record sets no ID and gets 0, and each
        // statement is followed by the postfix line and a blank line.
        assertEquals("INSERT INTO T(ID,NAME) VALUES (1,'a=b')\n;\n\nINSERT INTO T(ID,NAME) VALUES (0,'c')\n;\n\n",
            new String(p.getInputStream().readAllBytes()));
    }
}
