/*
 * Expands a page template in two passes. expand reads the whole input file and parse turns it into
 * a tree of Node objects: text runs and the tags in TAGS, where PFAction, PFLoop and PFIf hold
 * nested bodies and PFSql keeps its raw SQL. run then walks the tree, printing each text after
 * replace has substituted its $ references. resolve looks these up in call parameters, request
 * parameters, the rows of the running loops in loops_, registered data objects and the client.
 * ESExitException ends the whole expansion and ESLoopExitException ends the nearest loop; looped_
 * lets a set looped twice in one page be replayed instead of reopened.
 */
package com.solvarel.gencode;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDBDataSet;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESObject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ESDynHtml expands a page template: $ references to request parameters, data objects and the
 * current rows of data sets, and the tags PFAction, PFLoop, PFBreak, PFIf/PFElse, PFExit and PFSql.
 */
public class ESDynHtml extends ESObject
{
    /**
     * tagAt matches these names in any case, so <pfloop> is recognised. The node always stores
     * this spelling, which is what run and runIf compare against.
     */
    static final String[] TAGS = { "PFAction", "PFLoop", "PFBreak", "PFIf", "PFElse", "PFExit", "PFSql" };

    ESClient client_;
    File input_;
    ESServletRequest request_ = null;
    /**
     * When true, a reference that resolves to null is copied to the output as written; when false
     * it is dropped.
     */
    boolean displayUnresolved_ = true;
    Hashtable dataObjects_ = new Hashtable();
    Hashtable dataSets_ = new Hashtable();
    /**
     * Named SQL texts from defineSql, including PFSql tags met during run; findDataSet uses one
     * only when no data set of the same name is registered.
     */
    Hashtable sqlSets_ = new Hashtable();
    /** The sets looped so far in the current expansion, each kept as an ESMaterializeDataSet. */
    Hashtable looped_ = new Hashtable();
    /** The running loops, innermost last: each entry is { set name, current tuple }. */
    Vector loops_ = new Vector();

    /** A parsed piece of template: text, or a tag with its attributes and body. */
    static class Node {
        String tag;             // null for text
        String text;            // text, or the raw body of PFSql
        Hashtable attrs = new Hashtable();
        Vector body = new Vector();
    }

    /**
     * With a null client no trace is taken over, and every client-dependent step (S_, SQL sets,
     * disabled actions, SQL encoding, the client's own objects) is skipped.
     */
    public ESDynHtml(ESClient client, File input) {
        client_ = client;
        input_ = input;
        if (client != null) trace = client.trace;
    }

    public void setServletRequest(ESServletRequest req) { request_ = req; }

    public void setInputFile(File f) { input_ = f; }

    public void addDataObject(String name, ESDataTuple t) { dataObjects_.put(name, t); }

    public void addDataSet(String name, ESDataSet s) { dataSets_.put(name, s); }

    public void defineSql(String name, String sql) { sqlSets_.put(name, sql); }

    public void displayUnresolved(boolean f) { displayUnresolved_ = f; }

    public String expandString(String s) throws IOException, SQLException {
        return expandString(s, null);
    }

    /**
     * Names without a dot are looked up in params before request parameters. Values are not
     * SQL-encoded, and tags in s are not processed.
     */
    public String expandString(String s, Hashtable params) throws IOException, SQLException {
        return replace(s, params, false);
    }

    public void expand(PrintWriter out) throws IOException {
        StringBuffer sb = new StringBuffer();
        // FileReader decodes with the platform default charset.
        Reader in = new FileReader(input_);
        try {
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0; ) sb.append(buf, 0, n);
        } finally {
            in.close();
        }
        Vector nodes = new Vector();
        // A parse IOException (unterminated tag, bad attribute, missing /PFSql) leaves expand
        // before anything is written.
        parse(sb.toString(), 0, null, nodes);
        // Both loop records are reset per expansion, so a second expand on this object does not
        // replay rows from the previous one.
        looped_.clear();
        loops_.clear();
        try {
            // PFExit and a failed or refusing action end the page here quietly; what was written
            // so far stays and is flushed.
            run(nodes, out);
        } catch (ESExitException e) {
            getTrace().debugDyn("ESDynHtml:expand PFExit");
        } catch (ESLoopExitException e) {
            getTrace().debugDyn("ESDynHtml:expand PFBreak outside a loop");
        } finally {
            out.flush();
        }
    }

    // -- parsing ---------------------------------------------------------------

    /** Returns the template tag starting at pos ("/PFLoop" for a closing tag), or null. */
    static String tagAt(String s, int pos) {
        // Callers pass pos inside s. The name must be followed by whitespace, '>' or '/': "<PFIf
        // cond=" and "<pfloop>" match, but "<PFIfx>" does not, and a name at the very end of the
        // text stays plain text.
        if (s.charAt(pos) != '<') return null;
        int p = pos + 1;
        boolean close = p < s.length() && s.charAt(p) == '/';
        if (close) p++;
        for (int i = 0; i < TAGS.length; i++) {
            int e = p + TAGS[i].length();
            if (s.regionMatches(true, p, TAGS[i], 0, TAGS[i].length()) && e < s.length()
                && (Character.isWhitespace(s.charAt(e)) || s.charAt(e) == '>' || s.charAt(e) == '/'))
                return close ? "/" + TAGS[i] : TAGS[i];
        }
        return null;
    }

    /** Parses s from pos into nodes until the closing tag of end; returns the position after it. */
    int parse(String s, int pos, String end, Vector nodes) throws IOException {
        StringBuffer text = new StringBuffer();
        while (pos < s.length()) {
            String tag = tagAt(s, pos);
            if (tag == null) {
                text.append(s.charAt(pos++));
                continue;
            }
            // Text gathered before a tag becomes its own node, so text and tags keep their order.
            addText(nodes, text);
            int gt = s.indexOf('>', pos);
            if (gt < 0) throw new IOException("ESDynHtml: unterminated tag " + tag);
            if (tag.startsWith("/")) {
                // Only the closing tag of the block being parsed ends this call; a stray closing
                // tag of another kind is logged, not written, and skipped.
                if (end != null && tag.substring(1).equals(end)) return gt + 1;
                error(null, tag.substring(1), "unexpected closing tag");
                pos = gt + 1;
                continue;
            }
            Node n = new Node();
            n.tag = tag;
            gt = parseAttributes(s, pos + 1 + tag.length(), n.attrs);
            pos = gt + 1;
            // A '/' just before '>' marks a tag with no body, e.g. <PFLoop DATASET="X"/>.
            boolean empty = s.charAt(gt - 1) == '/';
            if (tag.equals("PFSql") && !empty) {
                // PFSql bodies are not parsed: everything up to /PFSql is kept raw, and its $
                // references are replaced only when findDataSet runs the SQL.
                int close = indexOfTag(s, pos, "/PFSql");
                n.text = s.substring(pos, close);
                pos = s.indexOf('>', close) + 1;
            } else if (!empty && (tag.equals("PFAction") || tag.equals("PFLoop") || tag.equals("PFIf"))) {
                // The nested call consumes the body through its own closing tag. PFElse stays a
                // plain child node for runIf to split on.
                pos = parse(s, pos, tag, n.body);
            }
            nodes.addElement(n);
        }
        addText(nodes, text);
        // A block left open at the end of the text is only logged; the nodes read so far still
        // form its body.
        if (end != null) error(null, end, "closing tag missing");
        return pos;
    }

    static int indexOfTag(String s, int pos, String tag) throws IOException {
        for (int i = s.indexOf('<', pos); i >= 0; i = s.indexOf('<', i + 1))
            if (tag.equals(tagAt(s, i))) return i;
        throw new IOException("ESDynHtml: closing tag " + tag + " missing");
    }

    /** Reads name="value" pairs up to the closing '>', whose position is returned. */
    static int parseAttributes(String s, int pos, Hashtable attrs) throws IOException {
        while (true) {
            while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == '/')) pos++;
            if (pos >= s.length()) throw new IOException("ESDynHtml: unterminated tag");
            if (s.charAt(pos) == '>') return pos;
            int eq = s.indexOf('=', pos);
            int q1 = s.indexOf('"', eq);
            int q2 = q1 < 0 ? -1 : s.indexOf('"', q1 + 1);
            // Each attribute must be name="value", with only whitespace between '=' and the quote:
            // a="1" b="2" gives a→1 and b→2, while a=1 throws. A '>' inside quotes stays part of
            // the value; a '"' cannot, as it ends the value.
            if (eq < 0 || q2 < 0 || s.substring(eq + 1, q1).trim().length() > 0)
                throw new IOException("ESDynHtml: bad attribute at " + s.substring(pos, Math.min(s.length(), pos + 20)));
            // Names keep their written case; attr compares them ignoring case.
            attrs.put(s.substring(pos, eq).trim(), s.substring(q1 + 1, q2));
            pos = q2 + 1;
        }
    }

    static void addText(Vector nodes, StringBuffer text) {
        if (text.length() == 0) return;
        Node n = new Node();
        n.text = text.toString();
        nodes.addElement(n);
        text.setLength(0);
    }

    // -- expansion ---------------------------------------------------------------

    void run(Vector nodes, PrintWriter out) throws IOException, ESExitException, ESLoopExitException {
        for (int i = 0; i < nodes.size(); i++) {
            Node n = (Node) nodes.elementAt(i);
            // Text is expanded again on every pass, so inside a loop each pass sees the current
            // row.
            if (n.tag == null) out.print(replace(n.text, null, false));
            else if (n.tag.equals("PFAction")) runAction(n, out);
            else if (n.tag.equals("PFLoop")) runLoop(n, out);
            else if (n.tag.equals("PFIf")) runIf(n, out);
            else if (n.tag.equals("PFSql")) defineSql(attr(n, "NAME"), n.text);
            else if (n.tag.equals("PFBreak")) throw new ESLoopExitException();
            else if (n.tag.equals("PFExit")) throw new ESExitException();
        }
    }

    /** The value of an attribute, whatever its case, with its $ references replaced. */
    String attr(Node n, String name) throws IOException {
        for (Enumeration e = n.attrs.keys(); e.hasMoreElements(); ) {
            String k = (String) e.nextElement();
            // Values are expanded on each call, so one attribute can give different results in
            // different loop rows.
            if (k.equalsIgnoreCase(name)) return replace((String) n.attrs.get(k), null, false);
        }
        return null;
    }

    void runAction(Node n, PrintWriter out) throws IOException, ESExitException, ESLoopExitException {
        String cls = attr(n, "CLASS");
        boolean ok;
        try {
            // user.disableActions is a comma list of class names: with "a.B, c.D" the action c.D
            // is skipped silently, body included.
            String disabled = client_ == null ? null : client_.getShopConfiguration().get("user.disableActions");
            if (disabled != null)
                for (StringTokenizer st = new StringTokenizer(disabled, ","); st.hasMoreTokens(); )
                    if (st.nextToken().trim().equals(cls)) return;
            // Loaded without initialisation and checked against ESAction first, so a named class
            // that is not an action is never initialised or instantiated.
            Class actionClass = Class.forName(cls, false, ESDynHtml.class.getClassLoader());
            if (!ESAction.class.isAssignableFrom(actionClass))
                throw new IOException("ACCESS DENIED: " + cls + " is not an action");
            ESAction action = (ESAction) actionClass.newInstance();
            for (Enumeration e = n.attrs.keys(); e.hasMoreElements(); ) {
                String k = (String) e.nextElement();
                // Every other attribute, expanded, is added as a request parameter before the
                // action runs.
                if (!k.equalsIgnoreCase("CLASS")) request_.addParameter(k, attr(n, k));
            }
            getTrace().debugDyn("ESDynHtml:runAction " + cls);
            ok = action.processRequest(client_, request_, this, null);
            // The client's cookie is set from the request after every completed action call,
            // whatever it returned.
            if (client_ != null) client_.getCookie().setCookie(request_);
        } catch (Exception e) {
            // Any failure here, such as an unknown class or a non-action, is reported and ends the
            // whole page.
            error(out, "PFAction", cls + ": " + e);
            throw new ESExitException();
        }
        // The body is shown only when the action returns false, and the page ends after it; on
        // true the body is skipped and expansion goes on.
        if (!ok) {
            run(n.body, out);
            throw new ESExitException();
        }
    }

    void runLoop(Node n, PrintWriter out) throws IOException, ESExitException {
        String name = attr(n, "DATASET");
        ESMaterializeDataSet ds = (ESMaterializeDataSet) looped_.get(name);
        try {
            if (ds != null) {
                // looped before in this expansion: replay the rows kept so far
                int cursor = ds.cursor_;
                // Each loop pushes a { name, tuple } record for resolve; row[1] is updated in
                // place per row, and finally pops the record even on PFBreak.
                Object[] row = { name, null };
                loops_.addElement(row);
                try {
                    for (int i = 0; ds.skip(i); i++) {
                        row[1] = ds.getTuple();
                        run(n.body, out);
                    }
                } finally {
                    loops_.removeElement(row);
                    ds.cursor_ = cursor;
                }
                return;
            }
            ESDataSet set = findDataSet(name);
            if (set == null) {
                error(out, "PFLoop", "unknown data set " + name);
                return;
            }
            ds = new ESMaterializeDataSet(set);
            // Stored before the rows are read, so a nested PFLoop over the same name takes the
            // replay branch.
            looped_.put(name, ds);
            Object[] row = { name, null };
            loops_.addElement(row);
            ds.open();
            try {
                // A PFBreak in the body passes through the finally block, which pops the record
                // and closes the set, and is caught below, so only this loop ends.
                while (ds.next()) {
                    row[1] = ds.getTuple();
                    run(n.body, out);
                }
            } finally {
                loops_.removeElement(row);
                ds.close();
            }
        } catch (ESLoopExitException e) {
            getTrace().debugDyn("ESDynHtml:runLoop PFBreak in " + name);
        } catch (SQLException e) {
            // An SQL error ends only this loop; it is reported into the page and expansion
            // continues after it.
            error(out, "PFLoop", name + ": " + e.getMessage());
        }
    }

    /**
     * Order: a registered data set, then a named SQL text run on the client's database with its
     * values sqlEncoded, then the client's own set. Without a client only registered sets are
     * found.
     */
    ESDataSet findDataSet(String name) throws SQLException, IOException {
        ESDataSet set = (ESDataSet) dataSets_.get(name);
        if (set != null) return set;
        String sql = (String) sqlSets_.get(name);
        if (sql != null && client_ != null)
            return new ESDBDataSet(client_.queryDB(replace(sql, null, true)), client_.cacheRS());
        if (sql == null && client_ != null) return (ESDataSet) client_.getDataSet(name);
        return null;
    }

    void runIf(Node n, PrintWriter out) throws IOException, ESExitException, ESLoopExitException {
        // Children before PFElse go to then and the rest to other; with several PFElse tags all
        // later parts join other.
        Vector then = new Vector(), other = new Vector(), part = then;
        for (int i = 0; i < n.body.size(); i++) {
            Node c = (Node) n.body.elementAt(i);
            if ("PFElse".equals(c.tag)) part = other;
            else part.addElement(c);
        }
        String cond = attr(n, "COND");
        boolean test = false;
        try {
            // Any non-zero value is true. A parse or evaluation error is reported and counts as
            // false, so the else part runs.
            test = new ExpEval().eval(new ExpParser(cond).parse()) != 0;
        } catch (Exception e) {
            error(out, "PFIf", cond + ": " + e.getMessage());
        }
        run(test ? then : other, out);
    }

    // -- references ---------------------------------------------------------------

    /** Replaces the $ references of s; in SQL the values go through client.sqlEncode. */
    String replace(String s, Hashtable params, boolean sql) throws IOException {
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        // $$ gives a literal '$', ${name} takes everything up to the next '}', and a bare $name
        // takes letters, digits, '_' and '.' minus trailing dots. "Sum: $Cart.Sum." reads the name
        // Cart.Sum and keeps the final '.' as text.
        for (int d = s.indexOf('$'); d >= 0; d = s.indexOf('$', pos)) {
            sb.append(s, pos, d);
            int start = d + 1, end;
            String name;
            if (start < s.length() && s.charAt(start) == '$') {
                sb.append('$');
                pos = start + 1;
                continue;
            }
            // A "${" with no later '}' is read as a bare name, which is empty, so "${x" is left as
            // written.
            if (start < s.length() && s.charAt(start) == '{' && s.indexOf('}', start) > 0) {
                end = s.indexOf('}', start) + 1;
                name = s.substring(start + 1, end - 1);
            } else {
                end = start;
                while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_' || s.charAt(end) == '.')) end++;
                while (end > start && s.charAt(end - 1) == '.') end--;
                name = s.substring(start, end);
            }
            // An empty name, as for "$ " or a '$' at the end, yields a single '$'; "${}" does too.
            String value = name.length() == 0 ? "$" : resolve(name, params);
            if (value == null) {
                // An unresolved reference is copied back verbatim, braces included.
                if (displayUnresolved_) sb.append(s, d, end);
            } else {
                // Values are passed through sqlEncode only in SQL mode and only with a client.
                sb.append(sql && client_ != null ? client_.sqlEncode(value) : value);
            }
            pos = end;
        }
        sb.append(s.substring(pos));
        return sb.toString();
    }

    /** The value of a reference, or null when unresolved. */
    String resolve(String name, Hashtable params) {
        try {
            // Names without a dot: call parameters, then S_ as the client id, then request
            // parameters. Dotted names split at the first dot, so "Cart.Item.Name" gives object
            // Cart and field Item.Name.
            int dot = name.indexOf('.');
            if (dot < 0) {
                if (params != null && params.get(name) != null) return params.get(name).toString();
                if (name.equals("S_") && client_ != null) return client_.getClientId();
                return request_ == null ? null : request_.getParameter(name);
            }
            String obj = name.substring(0, dot), field = name.substring(dot + 1), v;
            // Running loops are searched innermost first. Only the innermost loop of that name is
            // asked; a null field there falls through to data objects, not to outer loops of the
            // same name.
            for (int i = loops_.size() - 1; i >= 0; i--) {
                Object[] row = (Object[]) loops_.elementAt(i);
                if (obj.equals(row[0])) {
                    if (row[1] != null && (v = ((ESDataTuple) row[1]).get(field)) != null) return v;
                    break;
                }
            }
            ESDataTuple t = (ESDataTuple) dataObjects_.get(obj);
            if (t != null && (v = t.get(field)) != null) return v;
            // HttpHeaders and Date are built in but come after registered data objects of those
            // names; the client's data objects come last.
            if (obj.equals("HttpHeaders") && request_ != null)
                return new ESHttpHeadersAccess(request_.getServletRequest()).get(field);
            if (obj.equals("Date")) return new ESDateAccess().get(field);
            t = client_ == null ? null : (ESDataTuple) client_.getDataObject(obj);
            return t == null ? null : t.get(field);
        } catch (SQLException e) {
            // An SQL error while reading a field counts as unresolved and is only logged.
            getTrace().error("ESDynHtml:resolve " + name + ": " + e.getMessage());
            return null;
        }
    }

    /** Reports a tag error to the trace and, unless comments are off, into the output. */
    void error(PrintWriter out, String tag, String msg) {
        getTrace().error("ESDynHtml " + tag + ": " + msg);
        // With a null writer, as from parse, or when the client's noComment is set, the message
        // only goes to the trace.
        if (out != null && (client_ == null || !client_.noComment()))
            out.print("<!-- " + tag + ": " + msg + " -->");
    }
}
