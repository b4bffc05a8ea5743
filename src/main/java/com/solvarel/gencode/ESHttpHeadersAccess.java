/*
 * Looks up request information by name for a data tuple. A real HTTP header of that name wins.
 * Otherwise a fixed set of pseudo-header names maps to servlet request properties such as method,
 * URI, port and remote address. Names that match neither yield null, and numeric properties come
 * back as decimal strings.
 */
package com.solvarel.gencode;

import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class ESHttpHeadersAccess implements ESDataTuple {
    // -- ATTRIBUTES ------------------------------------------------------------
    HttpServletRequest req_;

    // -- IMPLEMENTATION --------------------------------------------------------
    public String get(String key) throws SQLException {
        // Headers are checked first, so a request header with the same name as a pseudo name, such
        // as Request-Method, is returned instead of the servlet property.
        String val = req_.getHeader(key);
        if (val != null)
            return val;
        // Lowercasing lets the pseudo names match in any case; "Query-String" and "query-string"
        // give the same result.
        val = key.toLowerCase();
        if (val.equals("request-method"))
            return req_.getMethod();
        if (val.equals("request-uri"))
            return req_.getRequestURI();
        if (val.equals("request-protocol"))
            return req_.getProtocol();
        if (val.equals("servlet-path"))
            return req_.getServletPath();
        if (val.equals("path-info"))
            return req_.getPathInfo();
        if (val.equals("path-translated"))
            return req_.getPathTranslated();
        if (val.equals("query-string"))
            return req_.getQueryString();
        // The servlet API returns -1 when the length is unknown, and that comes back as the string
        // "-1".
        if (val.equals("content-length"))
            return Integer.toString(req_.getContentLength());
        if (val.equals("content-type"))
            return req_.getContentType();
        if (val.equals("server-name"))
            return req_.getServerName();
        if (val.equals("server-port"))
            return Integer.toString(req_.getServerPort());
        if (val.equals("remote-user"))
            return req_.getRemoteUser();
        if (val.equals("remote-address"))
            return req_.getRemoteAddr();
        if (val.equals("remote-host"))
            return req_.getRemoteHost();
        if (val.equals("authorization-scheme"))
            return req_.getAuthType();
        return null;
    }

    public ESHttpHeadersAccess(HttpServletRequest req) {
        req_ = req;
    }
}
